package com.galrolia.utils.lang;

import com.galrolia.utils.number.NumberComparator;

import java.util.Objects;

public final class ObjectComparator {

	private ObjectComparator() {
	}

	/**
	 * Two numbers are compared by value whatever their boxed types (Integer 2 equals Double 2.0);
	 * anything else goes through equals. Two nulls are equal.
	 */
	public static boolean equals(Object a, Object b) {
		// Checked first so mixed number types reach NumberComparator. Objects.equals alone would
		// call Integer 2 and Double 2.0 different.
		if (a instanceof Number numA && b instanceof Number numB) {
			return NumberComparator.equals(numA, numB);
		}
		return Objects.equals(a, b);
	}
}
