package com.galrolia.utils.collection;

import java.util.AbstractList;
import java.util.List;
import java.util.function.Function;

/**
 * Read-only live view of a list through a mapping, applied at each get.
 */
public class WrappedList<S, T> extends AbstractList<T> {

	private final List<S> source;
	private final Function<? super S, ? extends T> mapper;

	public WrappedList(List<S> source, Function<? super S, ? extends T> mapper) {
		this.source = source;
		this.mapper = mapper;
	}

	@Override
	public T get(int index) {
		// Mapped anew at each get, so two gets may return different objects. set and add stay
		// unsupported, as in AbstractList.
		return mapper.apply(source.get(index));
	}

	@Override
	public int size() {
		return source.size();
	}
}
