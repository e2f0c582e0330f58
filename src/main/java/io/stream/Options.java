package io.stream;

/**
 * The byte strings that BufferedSource.select chooses among.
 */
public final class Options {
    public final ByteString[] byteStrings;

    public Options(ByteString... byteStrings) {
        this.byteStrings = byteStrings;
    }
}
