package com.galrolia.utils.consumer;

/**
 * Runnables run together; the list is itself a Runnable.
 */
public class RunnableList extends ListenerList<Runnable> implements Runnable {

	public RunnableList() {
	}

	@Override
	public void run() {
		// Runs each live listener in order. An exception from one still lets the rest run.
		forEachListener(Runnable::run);
	}
}
