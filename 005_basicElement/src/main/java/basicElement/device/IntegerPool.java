/*
 * Hands out integers counting up from a start value, reusing freed ones first, smallest first.
 * free does not check for duplicates, so freeing one integer twice lets it be handed out twice.
 */
package basicElement.device;

import java.util.PriorityQueue;
import java.util.Queue;

public class IntegerPool {

	private int nextElem;

	private final Queue<Integer> pool = new PriorityQueue<>();

	public IntegerPool() {
		this(0);
	}

	public IntegerPool(int firstElem) {
		this.nextElem = firstElem;
	}

	public int get() {
		if (pool.isEmpty()) {
			int elem = nextElem;
			nextElem++;
			return elem;
		}
		return pool.poll();
	}

	public void free(int elem) {
		pool.offer(elem);
	}
}
