package app.queue;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A linked FIFO of at most capacity items (unbounded unless a caller sets it), guarded by lock.
 * Subclasses add with offer and take from the head with remove.
 */
public abstract class QueueBase<T> {
  public final ReentrantLock lock = new ReentrantLock();
  public final Condition notEmpty = lock.newCondition();
  public int capacity = Integer.MAX_VALUE;
  public int count;
  public Node<T> first;
  public Node<T> last;

  public abstract boolean offer(T t);

  public abstract T remove();

  // Unlinks and returns the head's item, or null when the queue is empty. Called holding lock.
  public T dequeue() {
    final Node<T> f = first;
    if (f == null) {
      return null;
    }
    final Node<T> n = f.next;
    first = n;
    if (n == null) {
      last = null;
    } else {
      n.prev = null;
    }
    f.next = null;
    --count;
    return f.item;
  }

  public static final class Node<T> {
    public final T item;
    public Node<T> prev;
    public Node<T> next;

    public Node(T item) {
      this.item = item;
    }
  }
}
