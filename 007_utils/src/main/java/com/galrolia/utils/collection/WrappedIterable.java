package com.galrolia.utils.collection;

import java.util.Iterator;
import java.util.function.Function;

/**
 * Live view of an iterable through a mapping, mapped lazily on each pass.
 */
public class WrappedIterable<S, T> implements Iterable<T> {

	private final Iterable<S> source;
	private final Function<? super S, ? extends T> mapper;

	public WrappedIterable(Iterable<S> source, Function<? super S, ? extends T> mapper) {
		this.source = source;
		this.mapper = mapper;
	}

	@Override
	public Iterator<T> iterator() {
		return new MappedIterator<>(source.iterator(), mapper);
	}

	/**
	 * Maps each element of the source iterator; remove goes to the source.
	 */
	static class MappedIterator<S, T> implements Iterator<T> {
		private final Iterator<S> source;
		private final Function<? super S, ? extends T> mapper;

		MappedIterator(Iterator<S> source, Function<? super S, ? extends T> mapper) {
			this.source = source;
			this.mapper = mapper;
		}

		@Override
		public boolean hasNext() {
			return source.hasNext();
		}

		@Override
		public T next() {
			// The mapper runs at each next(), so every pass calls it again for each element and
			// may give different objects.
			return mapper.apply(source.next());
		}

		@Override
		public void remove() {
			// Removes the source element behind the last mapped value. The source iterator decides
			// whether removal is supported.
			source.remove();
		}
	}
}
