/*
 * Declares the read side: a Source that is also a ReadableByteChannel. It has methods to read
 * bytes, integers (including Le variants) and strings, to skip and search, to peek into a Buffer,
 * and to check availability with request and require. As an interface, it fixes only signatures
 * and leaves behaviour to implementers.
 */
package io.stream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedSource extends Source, ReadableByteChannel {
    /**
     * Marked deprecated, while peek() also hands out a Buffer.
     */
    @Deprecated
    Buffer buffer();
    boolean exhausted() throws IOException;
    byte readByte() throws IOException;
    int readInt() throws IOException;
    short readShort() throws IOException;

    ByteString readByteString(long byteCount) throws IOException;

    void skip(long byteCount) throws IOException;


    long readLong() throws IOException;

    byte[] readByteArray() throws IOException;

    String readString(Charset charset) throws IOException;
    String readUtf8Line() throws IOException;
    long indexOfByte(byte b) throws IOException;

    long indexOfByteString(ByteString bytes) throws IOException;

    long readDecimalLong() throws IOException;

    String readUtf8(long byteCount) throws IOException;
    byte[] readByteArrayCount(long byteCount) throws IOException;
    int readIntLe() throws IOException;
    Buffer peek();

    short readShortLe() throws IOException;
    boolean rangeEquals(long offset, ByteString bytesA) throws IOException;
    InputStream inputStream();

    int select(Options options) throws IOException;
    boolean request(long byteCount) throws IOException;
    void require(long byteCount) throws IOException;
}
