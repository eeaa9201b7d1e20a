package utils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * {@link BlockingQueue} that does not contain duplicates ({@link BlockingQueue} of {@link Set})
 *
 * @param <T> type of elements of the set
 */
public class SetBlockingQueue<T> {
	/**
	 * The list keeps insertion order for pop and the set gives fast duplicate checks; both hold
	 * the same elements and change together under the lock.
	 */
	private LinkedList<T> list;
	private Set<T> set;
	private Object lock;
	
	public SetBlockingQueue() {
		this.list = new LinkedList<>();
		this.set = new HashSet<>();
		this.lock = new Object();
	}
	
	/**
	 * Add an element if not yet contained in this set
	 *
	 * @param t element to add
	 * @return true if not yet in the set
	 */
	public boolean add(T t) {
		synchronized (lock) {
			if (set.contains(t)) {
				return false;
			}
			this.set.add(t);
			// Wakes threads blocked in pop; they cannot take the lock until this method returns,
			// so the element is already in the list by then.
			lock.notifyAll();
			return list.add(t);
		}
	}
	
	/**
	 * Removes and returns the first element of the set.
	 * If no element pushed, wait until a next call to add.
	 *
	 * @return first element of the set
	 * @throws InterruptedException if interrupted while waiting
	 */
	public T pop() throws InterruptedException {
		synchronized (lock) {
			// A loop rather than an if, so a wakeup with the list still empty waits again.
			while (list.isEmpty()) {
				lock.wait();
			}
			T t = list.pop();
			// Removing from the set lets the same element be added again once popped.
			this.set.remove(t);
			lock.notifyAll();
			return t;
		}
	}
	
	/**
	 * @return true if no element in the set
	 */
	public boolean isEmpty() {
		synchronized (lock) {
			return list.isEmpty();
		}
	}
	
	public boolean contains(T t) {
		synchronized (lock) {
			return set.contains(t);
		}
	}
}
