/*
 * Checks the listener lists: a weakly held listener runs while it is referenced and is dropped
 * once it is collected, and a listener that throws does not stop the next one.
 */
package com.galrolia.utils.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

class ListenerListTest {

	@Test
	void weakListenerRunsWhileHeldAndIsDroppedOnceCollected() throws InterruptedException {
		AtomicInteger calls = new AtomicInteger();
		RunnableList list = new RunnableList();
		Runnable held = calls::incrementAndGet;
		Runnable strong = () -> calls.addAndGet(100);
		list.add(strong);
		list.add(new ListenerList.ListenerWeakReference<Object>(held));
		list.run();
		// 101 is 1 from the weakly held listener plus 100 from the strong one.
		assertEquals(101, calls.get());

		WeakReference<Runnable> probe = new WeakReference<>(held);
		held = null;
		// System.gc is only a request, so the collector gets up to 50 tries of 10 ms each,
		// stopping as soon as the probe shows the lambda is gone.
		for (int i = 0; i < 50 && probe.get() != null; i++) {
			System.gc();
			Thread.sleep(10);
		}
		list.run();
		assertEquals(201, calls.get(), "only the strong listener runs");
		assertEquals(1, list.size());
	}

	@Test
	void failingListenerDoesNotStopTheOthers() {
		AtomicInteger calls = new AtomicInteger();
		ConsumerList<Integer> list = new ConsumerList<>();
		list.add(v -> {
			throw new IllegalStateException("listener failure, expected by the test");
		});
		list.add(calls::addAndGet);
		list.accept(5);
		assertEquals(5, calls.get());
	}
}
