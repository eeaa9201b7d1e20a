/*
 * Numeric axis with auto ranging that accepts a new range only when it has no maximum yet, the
 * maximum grows, or it drops below 30% of the current one. Example: at max 100, a new max of 80 is
 * ignored and set returns false, while 25 or 120 is applied.
 */
package basicElement.fxElement.chart.chartfxlib;

import de.gsi.chart.axes.spi.DefaultNumericAxis;

public class ThresholdAxis extends DefaultNumericAxis {

	private static final long serialVersionUID = -7107373621101310899L;
	private static final double SHRINK_THRESHOLD = 0.3;

	public ThresholdAxis(final String str) {
		super(str);
		setAutoRanging(true);
	}

	@Override
	public boolean set(double min, double max) {
		double currentMax = this.getMax();
		if (Double.isNaN(currentMax) || max > currentMax || max < currentMax * SHRINK_THRESHOLD) {
			return super.set(min, max);
		}
		return false;
	}
}
