/*
 * Wraps another Source so read and close run under an AsyncTimeout, using the same enter, delegate
 * call, exit-in-finally pattern as TimeoutSink. If the watchdog fired first, a delegate
 * IOException becomes the cause of a timeout exception. A read that succeeds after the deadline
 * throws the timeout from exit instead of returning.
 */
package io.stream;

import java.io.IOException;
import strings.StringHelpers;

public class TimeoutSource implements Source {
    public final Source    delegate;
    public final AsyncTimeout timeout;

    public TimeoutSource(AsyncTimeout timeout, Source delegate) {
        this.timeout = timeout;
        this.delegate = delegate;
    }

    /**
     * Unlike the sink's write, a read is one timed call whatever byteCount is, and the delegate's
     * result is returned unchanged.
     */
    @Override public long read(Buffer sink, long byteCount) throws IOException {
        boolean throwOnTimeout = false;
        timeout.enter();
        try {
            long result = delegate.read(sink, byteCount);
            throwOnTimeout = true;
            return result;
        } catch (IOException e) {
            throw timeout.removeFromQueue() ? timeout.newTimeoutException(e) : e;
        } finally {
            timeout.exit(throwOnTimeout);
        }
    }

    @Override public void close() throws IOException {
        boolean throwOnTimeout = false;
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
        return StringHelpers.builder("AsyncTimeout.source(").append(delegate).append(")").toString();
    }
}
