package utils;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The values of several iterables one after the other, without copying them.
 */
public class IterableOfIterables<T> implements Iterable<T> {

	private final List<? extends Iterable<? extends T>> iterables;

	public IterableOfIterables(List<? extends Iterable<? extends T>> iterables) {
		this.iterables = iterables;
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {
			private final Iterator<? extends Iterable<? extends T>> outer = iterables.iterator();
			private Iterator<? extends T> inner = Collections.emptyIterator();

			@Override
			public boolean hasNext() {
				while (!inner.hasNext() && outer.hasNext()) {
					inner = outer.next().iterator();
				}
				return inner.hasNext();
			}

			@Override
			public T next() {
				if (!hasNext())
					throw new NoSuchElementException();
				return inner.next();
			}
		};
	}
}
