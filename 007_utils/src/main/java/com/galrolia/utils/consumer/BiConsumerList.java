package com.galrolia.utils.consumer;

import java.util.function.BiConsumer;

/**
 * BiConsumers fed together; the list is itself a BiConsumer.
 */
public class BiConsumerList<T, U> extends ListenerList<BiConsumer<T, U>> implements BiConsumer<T, U> {

	public BiConsumerList() {
	}

	@Override
	public void accept(T t, U u) {
		// Every listener gets the same pair. One that throws does not stop the others.
		forEachListener(c -> c.accept(t, u));
	}
}
