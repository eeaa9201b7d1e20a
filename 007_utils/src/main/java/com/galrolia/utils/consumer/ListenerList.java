package com.galrolia.utils.consumer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Listeners called in the order they were added. Listeners may add or remove listeners while
 * the list runs, from any thread: a run goes over the listeners present when it started.
 * <p>
 * A listener is held through a {@link ListenerReference}: strongly when added directly, weakly
 * through a {@link ListenerWeakReference}. A weakly held listener is dropped once nothing else
 * references it, so the owner must keep it (in a field or as user data).
 */
public class ListenerList<L> {

	/**
	 * How the list reaches a listener: this one holds it strongly; subclasses may return null
	 * from get once the listener is gone.
	 */
	public static class ListenerReference<L> {
		private final L listener;

		public ListenerReference(L listener) {
			this.listener = listener;
		}

		public L get() {
			return listener;
		}
	}

	/**
	 * Holds a Runnable weakly. O names the kind of object whose events the listener follows (for
	 * example Device); it is a tag for the reader and changes nothing.
	 */
	public static class ListenerWeakReference<O> extends ListenerReference<Runnable> {
		private final WeakReference<Runnable> weakListener;

		public ListenerWeakReference(Runnable listener) {
			// The strong field stays null, so only the weak reference holds the listener.
			super(null);
			this.weakListener = new WeakReference<>(listener);
		}

		@Override
		public Runnable get() {
			return weakListener.get();
		}
	}

	/**
	 * Copy-on-write: a loop goes over a snapshot, so listeners may be added or removed during a
	 * run without ConcurrentModificationException. Each change copies the whole array.
	 */
	private final List<ListenerReference<L>> listeners = new CopyOnWriteArrayList<>();

	public void add(L listener) {
		listeners.add(new ListenerReference<>(listener));
	}

	public void add(ListenerReference<L> ref) {
		listeners.add(ref);
	}

	/**
	 * Removes every reference to this listener (and those whose listener is gone).
	 */
	public void remove(L listener) {
		listeners.removeIf(ref -> {
			L l = ref.get();
			// Compares with equals, so every reference to an equal listener goes, not only the
			// first.
			return l == null || Objects.equals(l, listener);
		});
	}

	public void clear() {
		listeners.clear();
	}

	/**
	 * The number of listeners still reachable.
	 */
	public int size() {
		// Dead weak references are purged first, so the count holds only reachable listeners.
		listeners.removeIf(ref -> ref.get() == null);
		return listeners.size();
	}

	/**
	 * Calls the action on each live listener. An exception from one listener is printed and the
	 * others still run.
	 */
	protected void forEachListener(Consumer<L> action) {
		for (ListenerReference<L> ref : listeners) {
			L listener = ref.get();
			if (listener == null) {
				// The snapshot allows removing during the loop. The dead reference is dropped for
				// later runs.
				listeners.remove(ref);
				continue;
			}
			try {
				action.accept(listener);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}
}
