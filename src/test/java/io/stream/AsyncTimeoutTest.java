/*
 * Exercises AsyncTimeout through TimeoutSink and TimeoutSource over hand-built Buffers of linked
 * Segments. A SlowSink stalls before consuming, and a blocking Source waits until the timeout's
 * timedOut callback counts a latch down. The tests check that a large write reaches the wrapped
 * sink in chunks, and that a call outlasting the 200 ms timeout fails with an
 * InterruptedIOException whose message is "timeout". They also check that enter and exit start and
 * cancel the watchdog.
 */
package io.stream;

import org.junit.Test;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class AsyncTimeoutTest {
    // A sink that takes the bytes it is given, after stalling for stallMillis.
    static final class SlowSink implements Sink {
        /**
         * The byte count of each write call in order, added after the stall, so a write that timed
         * out still shows up here.
         */
        final List<Long> writes = new ArrayList<>();
        long stallMillis;

        @Override public void write(Buffer source, long byteCount) throws IOException {
            sleep(stallMillis);
            writes.add(byteCount);
            // Consumes exactly byteCount bytes from the head segment onward, unlinking each
            // segment as it empties, and lowers Buffer.size by the same amount so the caller sees
            // them taken.
            while (byteCount > 0) {
                Segment s = source.head;
                int n = (int) Math.min(byteCount, s.limit - s.pos);
                s.pos += n;
                source.size -= n;
                byteCount -= n;
                if (s.pos == s.limit) {
                    source.head = s.next;
                }
            }
        }

        @Override public void flush() {
        }

        @Override public void close() {
        }

        @Override public Timeout timeout() {
            return new Timeout();
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Chains full, zero-filled segments (pos 0, limit segmentSize) and sums their sizes; for
     * example 13 × 8192 gives 106496 bytes, of which the first test writes 100000.
     */
    static Buffer buffer(int segments, int segmentSize) {
        Buffer buffer = new Buffer();
        Segment tail = null;
        for (int i = 0; i < segments; i++) {
            Segment s = new Segment(new byte[segmentSize], 0, segmentSize);
            if (tail == null) {
                buffer.head = s;
            } else {
                tail.next = s;
            }
            tail = s;
            buffer.size += segmentSize;
        }
        return buffer;
    }

    // A 200 ms time-out that counts fired down when it fires.
    static AsyncTimeout timeout(CountDownLatch fired) {
        // timedOut does nothing but count the latch down; the source test relies on that to
        // release its blocked read.
        AsyncTimeout timeout = new AsyncTimeout() {
            @Override public void timedOut() {
                fired.countDown();
            }
        };
        timeout.timeout(200, TimeUnit.MILLISECONDS);
        return timeout;
    }

    @Test
    public void writesAreSplitOnSegmentsAndOneThatStallsPastItsTimeOutFails() throws IOException {
        AsyncTimeout timeout = timeout(new CountDownLatch(1));
        SlowSink slow = new SlowSink();
        TimeoutSink sink = new TimeoutSink(timeout, slow);

        sink.write(buffer(13, 8192), 100000);
        // The 100000 bytes arrive in two writes: 65536, which is eight 8192-byte segments, then
        // the remaining 100000 − 65536 = 34464.
        assertEquals(Arrays.asList(65536L, 34464L), slow.writes);

        // Each write now stalls 1000 ms, five times the 200 ms timeout, so the next sink write
        // must throw.
        slow.stallMillis = 1000;
        try {
            sink.write(buffer(1, 10), 10);
            fail();
        } catch (InterruptedIOException e) {
            assertEquals("timeout", e.getMessage());
        }
        // The slow sink still finished and recorded its 10 bytes, so the failure is raised only
        // after the wrapped write returns.
        assertEquals(10L, (long) slow.writes.get(2));
    }

    @Test
    public void aReadThatTheTimeOutUnblocksFailsWithTheTimeOutAndItsCause() throws IOException {
        CountDownLatch closed = new CountDownLatch(1);
        AsyncTimeout timeout = timeout(closed);
        Source blocking = new Source() {
            int reads;

            @Override public long read(Buffer sink, long byteCount) throws IOException {
                // The first read returns 7 at once; the second blocks until timedOut counts closed
                // down, then throws, and TimeoutSource must report that as "timeout" with this
                // IOException as its cause.
                if (reads++ == 0) {
                    return 7;
                }
                try {
                    closed.await();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                throw new IOException("closed");
            }

            @Override public void close() {
            }

            @Override public Timeout timeout() {
                return new Timeout();
            }
        };
        TimeoutSource source = new TimeoutSource(timeout, blocking);

        assertEquals(7, source.read(new Buffer(), 100));
        try {
            source.read(new Buffer(), 100);
            fail();
        } catch (InterruptedIOException e) {
            assertEquals("timeout", e.getMessage());
            assertEquals("closed", e.getCause().getMessage());
        }
    }

    @Test
    public void aTimeOutFiresUnlessExitCancelsItFirst() throws Exception {
        CountDownLatch fired = new CountDownLatch(1);
        AsyncTimeout timeout = timeout(fired);

        // Entering and exiting at once cancels the watchdog, so 600 ms, three times the timeout,
        // pass without timedOut.
        timeout.enter();
        timeout.exit(true);
        assertFalse(fired.await(600, TimeUnit.MILLISECONDS));

        timeout.enter();
        // Without exit the watchdog fires within the wait, and removeFromQueue is then expected to
        // return true.
        assertTrue(fired.await(10, TimeUnit.SECONDS));
        assertTrue(timeout.removeFromQueue());
    }
}
