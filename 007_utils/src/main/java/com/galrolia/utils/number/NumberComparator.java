package com.galrolia.utils.number;

/**
 * Compares boxed numbers by value across types, where Number.equals would reject an Integer
 * against a Double.
 */
public final class NumberComparator {

	/**
	 * Relative tolerance of {@link #equals2}: far above the rounding error of a few double
	 * operations, far below any difference a user would type.
	 */
	private static final double TOLERANCE = 1e-9;

	private NumberComparator() {
	}

	/**
	 * Exact equality of value. Two integral values compare as longs; when one side is a Float and
	 * the other no Double, both compare as floats, so a float device value matches the same
	 * number written in the configuration. Two nulls are equal.
	 */
	public static boolean equals(Number a, Number b) {
		if (a == null || b == null) {
			// Only two nulls are equal; null against a number is false.
			return a == b;
		}
		if (isIntegral(a) && isIntegral(b)) {
			return a.longValue() == b.longValue();
		}
		if ((a instanceof Float || b instanceof Float) && !(a instanceof Double) && !(b instanceof Double)) {
			// The == fallback makes 0.0 equal -0.0, which compare alone keeps apart; compare makes
			// NaN equal NaN.
			return Float.compare(a.floatValue(), b.floatValue()) == 0 || a.floatValue() == b.floatValue();
		}
		return Double.compare(a.doubleValue(), b.doubleValue()) == 0 || a.doubleValue() == b.doubleValue();
	}

	/**
	 * Equality that forgives the rounding of computed values, so 0.1 + 0.2 equals 0.3. Values
	 * match when they differ by at most 1e-9 times the larger magnitude (or 1e-9 near zero).
	 */
	public static boolean equals2(Number a, Number b) {
		if (equals(a, b)) {
			return true;
		}
		if (a == null || b == null) {
			return false;
		}
		double x = a.doubleValue();
		double y = b.doubleValue();
		// For example 1e12 and 1e12 + 500 match (limit 1000), and 1e-10 matches 0 (limit 1e-9).
		return Math.abs(x - y) <= TOLERANCE * Math.max(1, Math.max(Math.abs(x), Math.abs(y)));
	}

	private static boolean isIntegral(Number n) {
		// Other Number types, such as BigInteger, skip the long comparison.
		return n instanceof Integer || n instanceof Long || n instanceof Short || n instanceof Byte;
	}
}
