/*
 * Wraps another Sink so each write, flush and close runs under an AsyncTimeout. Every guarded call
 * does enter(), then the delegate call, then exit() in finally. If the delegate throws after the
 * watchdog has fired, its IOException becomes the cause of a timeout exception. A call that
 * succeeds after the deadline throws the timeout exception from exit. Large writes are split into
 * chunks, and each chunk is timed separately.
 */
package io.stream;

import java.io.IOException;
import strings.StringHelpers;

public class TimeoutSink implements Sink {
    public final Sink    delegate;
    public final AsyncTimeout timeout;

    public TimeoutSink(AsyncTimeout timeout, Sink delegate) {
        this.timeout = timeout;
        this.delegate = delegate;
    }

    @Override public void write(Buffer source, long byteCount) throws IOException {
        Util.checkOffsetAndCount(source.size, 0, byteCount);
        while (byteCount > 0L) {
            // Count how many bytes to write. This loop guarantees we split on a segment boundary.
            long toWrite = 0L;
            // Adds whole segment sizes from the head until at least 0x10000 bytes or byteCount is
            // reached. Example: segments of 8192 bytes and byteCount 100000 give toWrite 65536
            // after eight segments, ending on a segment boundary.
            for (Segment s = source.head; toWrite < 0x10000; s = s.next) {
                final int segmentSize = s.limit - s.pos;
                toWrite += segmentSize;
                if (toWrite >= byteCount) {
                    toWrite = byteCount;
                    break;
                }
            }

            // Emit one write. Only this section is subject to the timeout.
            boolean throwOnTimeout = false;
            timeout.enter();
            try {
                delegate.write(source, toWrite);
                byteCount -= toWrite;
                throwOnTimeout = true;
            } catch (IOException e) {
                // true from removeFromQueue means the watchdog fired, so the error is reported as
                // a timeout with e as its cause. The exit in finally then finds inQueue false and
                // does nothing.
                throw timeout.removeFromQueue() ? timeout.newTimeoutException(e) : e;
            } finally {
                timeout.exit(throwOnTimeout);
            }
        }
    }

    @Override public void flush() throws IOException {
        boolean throwOnTimeout = false;
        // Same timed pattern as a single write chunk, applied to the delegate's flush.
        timeout.enter();
        try {
            delegate.flush();
            throwOnTimeout = true;
        } catch (IOException e) {
            throw timeout.removeFromQueue() ? timeout.newTimeoutException(e) : e;
        } finally {
            timeout.exit(throwOnTimeout);
        }
    }

    @Override public void close() throws IOException {
        boolean throwOnTimeout = false;
        // Closing is timed too, with the same error mapping as flush.
        timeout.enter();
        try {
            delegate.close();
            throwOnTimeout = true;
        } catch (IOException e) {
            throw timeout.removeFromQueue() ? timeout.newTimeoutException(e) : e;
        } finally {
            timeout.exit(throwOnTimeout);
        }
    }

    @Override public Timeout timeout() {
        return timeout;
    }

    @Override public String toString() {
        return StringHelpers.builder("AsyncTimeout.sink(").append(delegate).append(")").toString();
    }
}
