package utils;

/**
 * The int twin of MinMaxDouble: the smallest and largest of the values added.
 */
public class MinMaxInteger {
	private int min;
	private int max;

	public MinMaxInteger(int initialVal) {
		min = initialVal;
		max = initialVal;
	}

	public final void addValue(int val) {
		if (val < min)
			min = val;

		if (val > max)
			max = val;
	}

	public final int getMin() {
		return min;
	}

	public final int getMax() {
		return max;
	}
}
