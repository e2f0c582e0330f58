/*
 * Runs timeouts on a background watchdog thread instead of the thread doing I/O. enter() puts this
 * timeout into a static linked queue sorted by deadline and starts a daemon watchdog the first
 * time. The watchdog waits on the class lock until the earliest node is due, unlinks it and calls
 * timedOut(). exit() or removeFromQueue() takes the node back out and reports whether the watchdog
 * got there first. Every queue change happens under the AsyncTimeout class lock, and each enter()
 * must be matched by one exit before the next enter().
 */
package io.stream;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

public class AsyncTimeout extends Timeout {
    // How long the watchdog stays idle with an empty queue before it exits.
    public static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60);
    /**
     * The same idle period in nanoseconds, compared against differences of System.nanoTime.
     */
    public static final long TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(TIMEOUT_MILLIS);

    // Sentinel head of the pending timeouts, ordered by timeoutAt.
    public static AsyncTimeout head;
    /**
     * Set by enter() and cleared by removeFromQueue(). A second enter() throws while it is set,
     * and removal returns early without locking when it is clear.
     */
    public boolean inQueue;
    public AsyncTimeout next;
    /**
     * Absolute System.nanoTime value at which the watchdog should fire for this node.
     */
    public long timeoutAt;

    /**
     * Called on the watchdog thread once the deadline passes; it does nothing unless a subclass
     * overrides it.
     */
    public void timedOut() {
    }

    // Must be called while holding the AsyncTimeout class lock. Returns the timed-out node,
    // the head when the queue stayed empty for the idle period, or null after waiting.
    public static AsyncTimeout awaitNext() throws InterruptedException {
        AsyncTimeout node = head.next;
        if (node == null) {
            final long startNanos = System.nanoTime();
            // wait releases the class lock so enter() can add nodes. A notify or spurious wakeup
            // can return early, which is why elapsed time is checked below.
            AsyncTimeout.class.wait(TIMEOUT_MILLIS);
            // Returning head tells the watchdog to shut down; null makes it loop and look again.
            return (head.next == null && (System.nanoTime() - startNanos) >= TIMEOUT_NANOS) ? head
                    : null;
        }
        // Example: a node due 2,500,000 ns from now gives waitMillis 2 and passes the remaining
        // 500,000 ns as the nanos argument.
        final long waitNanos = node.timeoutAt - System.nanoTime();
        if (waitNanos > 0) {
            final long waitMillis = waitNanos / 1000000L;
            AsyncTimeout.class.wait(waitMillis, (int) (waitNanos - 1000000L * waitMillis));
            return null;
        }
        // Deadline reached: unlink the front node and clear its link before handing it to the
        // watchdog.
        head.next = node.next;
        node.next = null;
        return node;
    }



    public final void enter() {
        if (inQueue) {
            throw new IllegalStateException("Unbalanced enter/exit");
        }
        final long timeoutNanos = this.timeoutNanos;
        final boolean hasDeadline = this.hasDeadline;
        // With neither a timeout nor a deadline nothing is queued and inQueue stays false, so the
        // later exit reports no timeout.
        if (timeoutNanos == 0 && !hasDeadline) {
            return;
        }
        inQueue = true;
        synchronized (AsyncTimeout.class) {
            // head is set back to null when the watchdog exits, so a later enter creates a fresh
            // head and a new thread.
            if (head == null) {
                head = new AsyncTimeout();
                new WatchdogThread().start();
            }
            final long now = System.nanoTime();
            // Takes the earlier of the two limits; example: a 5 s timeout with a deadline 3 s away
            // gives timeoutAt = now + 3 s.
            if (timeoutNanos != 0 && hasDeadline) {
                timeoutAt = now
                        + Math.min(timeoutNanos, deadlineNanoTime() - now);
            } else if (timeoutNanos != 0) {
                timeoutAt = now + timeoutNanos;
            } else if (hasDeadline) {
                timeoutAt = deadlineNanoTime();
            } else {
                throw new AssertionError();
            }
            // Insert sorted by remaining time; wake the watchdog if this became the first entry.
            final long remainingNanos = timeoutAt - now;
            AsyncTimeout prev = head;
            for (; ; ) {
                // Ordering uses time remaining from now rather than raw timeoutAt. A node with
                // equal remaining time goes after existing ones.
                if (prev.next == null || remainingNanos < prev.next.timeoutAt - now) {
                    break;
                }
                prev = prev.next;
            }
            next = prev.next;
            prev.next = this;

            // Only a new front entry shortens the watchdog's wait, so only then is it woken.
            if (prev == head) {
                AsyncTimeout.class.notify();
            }
        }
    }



    public final void exit(boolean throwOnTimeout) throws IOException {
        boolean timedOut = removeFromQueue();
        if (timedOut && throwOnTimeout) {
            // With a null cause this is a plain InterruptedIOException with message timeout.
            throw newTimeoutException(null);
        }
    }




    // Returns true if this timeout had already been taken off the queue by the watchdog.
    public final boolean removeFromQueue() {
        if (!inQueue) {
            return false;
        }
        // Cleared before locking, so a second call returns false at once.
        inQueue = false;
        synchronized (AsyncTimeout.class) {
            for (AsyncTimeout prev = head; prev != null; prev = prev.next) {
                if (prev.next == this) {
                    prev.next = next;
                    next = null;
                    return false;
                }
            }
            // Not found in the list means awaitNext already unlinked it, which only happens when
            // it timed out.
            return true;
        }
    }




    /**
     * Overridable factory; attaches the failure as cause when one is given.
     */
    public IOException newTimeoutException(IOException cause) {
        InterruptedIOException e = new InterruptedIOException("timeout");
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }

    public static final class WatchdogThread extends Thread {
        public WatchdogThread() {
            super("Okio Watchdog");
            // Daemon, so the idle watchdog does not keep the JVM running.
            setDaemon(true);
        }

        @Override public void run() {
            while (true) {
                try {
                    AsyncTimeout timedOut;
                    synchronized (AsyncTimeout.class) {
                        timedOut = awaitNext();

                        // Woke early or still waiting; go round again.
                        if (timedOut == null) continue;

                        // After the idle period with an empty queue, clear head under the lock so
                        // the next enter starts a new watchdog, then end this thread.
                        if (timedOut == head) {
                            head = null;
                            return;
                        }
                    }

                    // Runs outside the lock so a slow callback does not block enter and exit on
                    // other threads.
                    timedOut.timedOut();
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
}
