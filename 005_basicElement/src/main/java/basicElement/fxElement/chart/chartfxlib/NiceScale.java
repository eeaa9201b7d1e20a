package basicElement.fxElement.chart.chartfxlib;

/**
 * Picks a "nice" tick spacing for an axis from min to max: 1, 2 or 5 times a power of ten, giving
 * about ten ticks. From 0 to 47.7e-9 the spacing is 5e-9.
 */
public class NiceScale {

	private static final int MAX_TICKS = 10;

	private final double tickSpacing;

	public NiceScale(double min, double max) {
		// The range is rounded up, so 47.7e-9 becomes 50e-9.
		double range = niceNum(max - min, false);
		// MAX_TICKS ticks bound MAX_TICKS - 1 intervals.
		this.tickSpacing = niceNum(range / (MAX_TICKS - 1), true);
	}

	public double getTickSpacing() {
		return tickSpacing;
	}

	/**
	 * The nice number near value: rounded to the closest of 1, 2, 5, 10 times its power of ten, or
	 * the smallest of them not below it when round is false.
	 */
	private static double niceNum(double value, boolean round) {
		// 0.034 gives exponent -2 and fraction 3.4, which becomes 5 either way, so 0.05.
		double exponent = Math.floor(Math.log10(value));
		double fraction = value / Math.pow(10, exponent);
		double niceFraction;
		if (round) {
			if (fraction < 1.5)
				niceFraction = 1;
			else if (fraction < 3)
				niceFraction = 2;
			else if (fraction < 7)
				niceFraction = 5;
			else
				niceFraction = 10;
		} else {
			if (fraction <= 1)
				niceFraction = 1;
			else if (fraction <= 2)
				niceFraction = 2;
			else if (fraction <= 5)
				niceFraction = 5;
			else
				niceFraction = 10;
		}
		return niceFraction * Math.pow(10, exponent);
	}
}
