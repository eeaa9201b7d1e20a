package com.galrolia.utils.lang;

import java.io.Serializable;
import java.util.Objects;

/**
 * Immutable triple. Serializable because settings holding lists of triples are saved with Java
 * serialization; this works when the three elements are serializable too.
 */
public class Triple<F, S, T> implements Serializable {

	/**
	 * Fixed rather than computed from the class shape, so saved settings stay readable while the
	 * fields stay the same.
	 */
	private static final long serialVersionUID = 1L;

	private final F first;
	private final S second;
	private final T third;

	public Triple(F first, S second, T third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public F getFirst() {
		return first;
	}

	public S getSecond() {
		return second;
	}

	public T getThird() {
		return third;
	}

	@Override
	public boolean equals(Object obj) {
		// As in Pair, null elements are allowed and two nulls match.
		return obj instanceof Triple<?, ?, ?> other && Objects.equals(first, other.first)
				&& Objects.equals(second, other.second) && Objects.equals(third, other.third);
	}

	@Override
	public int hashCode() {
		return Objects.hash(first, second, third);
	}

	@Override
	public String toString() {
		return "(" + first + ", " + second + ", " + third + ")";
	}
}
