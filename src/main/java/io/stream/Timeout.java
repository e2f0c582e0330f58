package io.stream;

import java.util.concurrent.TimeUnit;

/**
 * How long an operation may wait: a time-out for each operation and an optional deadline.
 * AsyncTimeout reads the fields directly.
 */
public class Timeout {
    public long timeoutNanos;
    public boolean hasDeadline;
    private long deadlineNanoTime;

    public Timeout timeout(long timeout, TimeUnit unit) {
        timeoutNanos = unit.toNanos(timeout);
        return this;
    }

    public Timeout deadlineNanoTime(long deadlineNanoTime) {
        this.hasDeadline = true;
        this.deadlineNanoTime = deadlineNanoTime;
        return this;
    }

    public long deadlineNanoTime() {
        return deadlineNanoTime;
    }
}
