package com.galrolia.utils.collection;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * The source collection passed through a number of times in a row (a, b, a, b for two
 * repetitions of a, b), as a live view.
 */
public class RepeatCollection<T> extends AbstractCollection<T> {

	/**
	 * An element with the number of the pass it belongs to, starting at 0.
	 */
	public static class IndexedElem<T> {
		public final T elem;
		public final int repetitionIndex;

		public IndexedElem(T elem, int repetitionIndex) {
			this.elem = elem;
			this.repetitionIndex = repetitionIndex;
		}
	}

	private final Collection<T> source;
	private final int repetition;

	public RepeatCollection(Collection<T> source, int repetition) {
		this.source = source;
		this.repetition = repetition;
	}

	@Override
	public Iterator<T> iterator() {
		// The indexed iterator has no remove, so removing through this iterator throws
		// UnsupportedOperationException.
		return new WrappedIterable.MappedIterator<>(indexedIterator(), e -> e.elem);
	}

	@Override
	public int size() {
		// A negative repetition counts as 0, as in the iterator. The int product of size and
		// repetition must stay within int range.
		return source.size() * Math.max(repetition, 0);
	}

	/**
	 * The same elements in the same order, each with its pass number.
	 */
	public Collection<IndexedElem<T>> toIndexedCollection() {
		return new AbstractCollection<IndexedElem<T>>() {
			@Override
			public Iterator<IndexedElem<T>> iterator() {
				return indexedIterator();
			}

			@Override
			public int size() {
				return RepeatCollection.this.size();
			}
		};
	}

	private Iterator<IndexedElem<T>> indexedIterator() {
		return new Iterator<IndexedElem<T>>() {
			private int pass = 0;
			private Iterator<T> current = source.iterator();

			@Override
			public boolean hasNext() {
				// A new pass starts only when the current one is used up and passes remain. An
				// empty source never restarts, since its passes would give nothing.
				while (!current.hasNext() && pass + 1 < repetition && !source.isEmpty()) {
					pass++;
					current = source.iterator();
				}
				// pass < repetition makes a repetition of 0 or less give nothing, even though
				// current was opened on the source.
				return pass < repetition && current.hasNext();
			}

			@Override
			public IndexedElem<T> next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				// pass is read after hasNext() may have advanced it, so the element gets the
				// number of the pass it came from.
				return new IndexedElem<>(current.next(), pass);
			}
		};
	}
}
