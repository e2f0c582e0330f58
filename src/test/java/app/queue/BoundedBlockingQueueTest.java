/*
 * Tests the queue's first-in-first-out order and its capacity limit: offer returns false when the
 * queue is full, and remove on an empty queue throws NoSuchElementException.
 */
package app.queue;

import org.junit.Test;

import java.util.NoSuchElementException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class BoundedBlockingQueueTest {
    @Test
    public void itemsComeOutInTheOrderTheyWentIn() {
        BoundedBlockingQueue<String> queue = new BoundedBlockingQueue<>();
        assertTrue(queue.offer("a"));
        assertTrue(queue.offer("b"));
        assertEquals("a", queue.remove());
        // Offering after a removal checks that the order holds when adds and removes interleave.
        assertTrue(queue.offer("c"));
        assertEquals("b", queue.remove());
        assertEquals("c", queue.remove());
    }

    @Test
    public void aFullQueueRefusesAnOfferAndAnEmptyOneARemove() {
        BoundedBlockingQueue<String> queue = new BoundedBlockingQueue<>();
        // The capacity is a field set directly; with one slot the second offer is refused until
        // the first item is removed.
        queue.capacity = 1;
        assertTrue(queue.offer("a"));
        assertFalse(queue.offer("b"));
        assertEquals("a", queue.remove());
        assertTrue(queue.offer("b"));
        assertEquals("b", queue.remove());
        try {
            queue.remove();
            fail();
        } catch (NoSuchElementException expected) {
        }
    }
}
