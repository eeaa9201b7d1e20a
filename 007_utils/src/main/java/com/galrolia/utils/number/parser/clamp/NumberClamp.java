package com.galrolia.utils.number.parser.clamp;

/**
 * Bounds a value to [min, max]. When min is above max the result is min. NaN stays NaN.
 */
public final class NumberClamp {

	private NumberClamp() {
	}

	public static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	public static long clamp(long value, long min, long max) {
		return Math.max(min, Math.min(max, value));
	}

	public static double clamp(double value, double min, double max) {
		// Math.min and Math.max return NaN when an argument is NaN, which carries NaN through.
		return Math.max(min, Math.min(max, value));
	}
}
