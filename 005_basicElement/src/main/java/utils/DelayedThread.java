/*
 * Repeatedly hands each registered element to a consumer on its own period, using one background
 * thread. Elements go into a map from element to period through add; start launches the loop once,
 * and stop ends it and joins the thread. The loop keeps a priority queue of (element, scheduled
 * offset from start), fires the earliest element, then requeues it one period later.
 */
package utils;

import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.function.BiConsumer;

import org.apache.commons.math3.util.Pair;

public class DelayedThread<T> {

	private boolean running = false;
	private Thread thread;
	private Map<T, Long> map = new HashMap<T, Long>();

	private BiConsumer<T, Long> consumer;

	public DelayedThread(BiConsumer<T, Long> consumer) {
		this.consumer = consumer;
	}

	/**
	 * Re-adding an element replaces its period; the loop reads the period again at every
	 * reschedule.
	 */
	public void add(T t, long delay) {
		map.put(t, delay);
	}

	public void start() {
		// The empty-map guard matters because the loop peeks at the queue head without a null
		// check; thread stays set after stop, so a later start does nothing.
		if(thread == null && !running && !map.isEmpty()) {
			running = true;
			thread = new Thread(this::doLoop);
			thread.start();
		}
	}

	private void doLoop() {

		// Every element is first scheduled at offset 0, so all fire right after start, then at
		// each multiple of their period, e.g. period 500 fires at 0, 500, 1000 ms.
		PriorityQueue<Pair<T, Long>> queue = new PriorityQueue<>((Pair<T, Long> e1, Pair<T, Long> e2) -> Long.compareUnsigned(e1.getValue(), e2.getValue()));
		for(Map.Entry<T, Long> entry : map.entrySet()) {
			queue.add(new Pair<>(entry.getKey(), 0L));
		}

		long start = System.currentTimeMillis();
		while(running) {
				long cur = System.currentTimeMillis();
				Long delayFromStart = queue.peek().getValue();
				// Offsets are measured from start, not from the previous call, so a slow consumer
				// does not add drift; when behind, nextDelay is not positive and the element fires
				// at once.
				long nextDelay = delayFromStart + start - cur;

				if(nextDelay > 0) {
					try {
						Thread.sleep(nextDelay);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}

				// Re-checked after sleeping; stop does not interrupt the thread, so it can wait up
				// to one full sleep before the join returns.
				if(!running)
					return;

				Pair<T, Long> poll = queue.poll();
				try {
					// The consumer receives the scheduled offset in milliseconds, not the actual
					// time of the call.
					consumer.accept(poll.getFirst(), poll.getSecond());
				} catch(Exception e) {
					e.printStackTrace();
				}

				// reschedule the element after its own delay
				long nextTime = poll.getValue() + map.get(poll.getKey());
				queue.add(new Pair<>(poll.getKey(), nextTime));
		}
	}

	public void stop() throws InterruptedException {
		running = false;
		if(this.thread != null)
			thread.join();
	}

	public static void main(String[] args) throws InterruptedException {
		DelayedThread<String> test = new DelayedThread<String>((data, time) -> {System.out.println(time + " " + data);});
		test.add("1000", 1000);
		test.add("500", 500);
		test.add("2000", 2000);
		test.start();
		Thread.sleep(10000L);
		test.stop();
	}

}
