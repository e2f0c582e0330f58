package io.stream;

/**
 * A piece of a Buffer: the bytes of data from pos up to limit, then the next segment.
 */
public final class Segment {
    public final byte[] data;
    public int pos;
    public int limit;
    public Segment next;

    public Segment(byte[] data, int pos, int limit) {
        this.data = data;
        this.pos = pos;
        this.limit = limit;
    }
}
