package com.galrolia.utils.lang;

import java.util.Objects;

/**
 * Immutable pair. Equality and hash code follow both elements, so a pair can be a map key.
 */
public class Pair<F, S> {

	private final F first;
	private final S second;

	public Pair(F first, S second) {
		this.first = first;
		this.second = second;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}

	@Override
	public boolean equals(Object obj) {
		// Null elements are allowed and two nulls match; instanceof also lets a subclass instance
		// equal a plain Pair holding the same elements.
		return obj instanceof Pair<?, ?> other && Objects.equals(first, other.first) && Objects.equals(second, other.second);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ")";
	}
}
