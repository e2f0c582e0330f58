/*
 * Adds non-blocking offer and remove to QueueBase, using its lock, count, capacity and linked
 * first/last nodes. offer signals notEmpty after appending.
 */
package app.queue;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class BoundedBlockingQueue<T> extends QueueBase<T> {
  @Override
  public boolean offer(T t) {
    Objects.requireNonNull(t);
    final Node<T> node = new Node<T>(t);
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      int count = this.count;
      // A full queue rejects the element at once instead of waiting.
      if (count >= capacity) {
        return false;
      }
      Node<T> e = node.prev = last;
      last = node;
      if (first == null) {
        first = node;
      } else {
        e.next = node;
      }
      ++this.count;
      notEmpty.signal();
      return true;
    } finally {
      lock.unlock();
    }
  }

  @Override
  public T remove() {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      T t = dequeue();
      // offer refuses null elements, so null from dequeue can only mean the queue is empty.
      if (t == null) throw new NoSuchElementException();
      return t;
    } finally {
      lock.unlock();
    }
  }
}
