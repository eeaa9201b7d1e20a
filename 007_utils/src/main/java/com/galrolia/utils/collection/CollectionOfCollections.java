package com.galrolia.utils.collection;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Live concatenation of collections, in their order, without copying: size and content follow
 * the inner collections (and the outer one) as they change. Removing through it removes from the
 * inner collection.
 */
public class CollectionOfCollections<T> extends AbstractCollection<T> {

	private final Collection<? extends Collection<? extends T>> collections;

	@SafeVarargs
	public CollectionOfCollections(Collection<? extends T>... collections) {
		this(Arrays.asList(collections));
	}

	public CollectionOfCollections(Collection<? extends Collection<? extends T>> collections) {
		this.collections = collections;
	}

	@Override
	public Iterator<T> iterator() {
		Iterator<? extends Collection<? extends T>> outer = collections.iterator();
		return new Iterator<T>() {
			private Iterator<? extends T> inner = null;
			// the inner iterator that gave the last element: remove() acts on it
			private Iterator<? extends T> last = null;

			@Override
			public boolean hasNext() {
				// Skips empty inner collections. The loop stops at the first inner collection that
				// has an element, or when the outer one runs out.
				while ((inner == null || !inner.hasNext()) && outer.hasNext()) {
					inner = outer.next().iterator();
				}
				return inner != null && inner.hasNext();
			}

			@Override
			public T next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				// Kept before the element is taken: a later hasNext() may move inner on to the
				// next collection, and remove() must still reach the one that gave the element.
				last = inner;
				return inner.next();
			}

			@Override
			public void remove() {
				if (last == null) {
					throw new IllegalStateException();
				}
				last.remove();
				// Cleared so a second remove() without a next() in between throws.
				last = null;
			}
		};
	}

	@Override
	public int size() {
		// Summed on every call so it follows changes of the inner collections.
		int size = 0;
		for (Collection<? extends T> collection : collections) {
			size += collection.size();
		}
		return size;
	}
}
