package io.stream;

import java.io.Closeable;
import java.io.IOException;

/**
 * Supplies bytes: each read appends up to byteCount bytes to sink and returns how many, or -1 at
 * the end.
 */
public interface Source extends Closeable {
    long read(Buffer sink, long byteCount) throws IOException;

    Timeout timeout();
}
