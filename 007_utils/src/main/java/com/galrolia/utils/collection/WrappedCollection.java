package com.galrolia.utils.collection;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.Function;

/**
 * Live view of a collection through a mapping: nothing is copied, each element is mapped when it
 * is reached, so changes of the source show through and the mapping runs again on every pass.
 */
public class WrappedCollection<S, T> extends AbstractCollection<T> {

	private final Collection<S> source;
	private final Function<? super S, ? extends T> mapper;

	public WrappedCollection(Collection<S> source, Function<? super S, ? extends T> mapper) {
		this.source = source;
		this.mapper = mapper;
	}

	@Override
	public Iterator<T> iterator() {
		// remove() through the iterator goes to the source. add is left to AbstractCollection,
		// which does not support it.
		return new WrappedIterable.MappedIterator<>(source.iterator(), mapper);
	}

	@Override
	public int size() {
		// One mapped element per source element, since the mapping never filters.
		return source.size();
	}
}
