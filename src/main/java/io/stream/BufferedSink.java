/*
 * Declares a Sink that is also a java.nio WritableByteChannel. It exposes its Buffer and write
 * methods for byte arrays, integers of several widths, decimal numbers and UTF-8 text. Each write
 * method returns the sink so calls can be chained.
 */
package io.stream;

import java.io.IOException;
import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends Sink, WritableByteChannel {

    Buffer buffer();

    BufferedSink write(byte[] source) throws IOException;

    BufferedSink writeByte(int b) throws IOException;
    BufferedSink writeInt(int i) throws IOException;
    BufferedSink writeUtf8Range(String string, int beginIndex, int endIndex) throws IOException;

    BufferedSink writeShort(int s) throws IOException;

    BufferedSink writeLong(long l) throws IOException;
    BufferedSink writeDecimalLong(long v) throws IOException;
    BufferedSink writeUtf8(String string) throws IOException;

    BufferedSink emit() throws IOException;

    @Override
    void flush() throws IOException;
}
