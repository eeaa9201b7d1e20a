package com.galrolia.utils.consumer;

import java.util.function.Consumer;

/**
 * Consumers fed together; the list is itself a Consumer.
 */
public class ConsumerList<T> extends ListenerList<Consumer<T>> implements Consumer<T> {

	public ConsumerList() {
	}

	@Override
	public void accept(T t) {
		// Every listener gets the same value. One that throws does not stop the others.
		forEachListener(c -> c.accept(t));
	}
}
