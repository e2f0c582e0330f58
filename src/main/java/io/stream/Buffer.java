package io.stream;

/**
 * Bytes held in a chain of segments, read from head; size is the count of bytes in all of them.
 */
public class Buffer {
    public long size;
    public Segment head;
}
