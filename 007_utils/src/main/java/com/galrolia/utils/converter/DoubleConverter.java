package com.galrolia.utils.converter;

/**
 * Maps a value fraction (0 = min, 1 = max of its range) to the displayed fraction, for example a
 * slider position, and back. The two methods are inverses of each other.
 */
public interface DoubleConverter {

	DoubleConverter IDENTITY = new DoubleConverter() {
		@Override
		public double toDisplayedValue(double value) {
			return value;
		}

		@Override
		public double fromDisplayedValue(double displayedValue) {
			return displayedValue;
		}
	};

	double toDisplayedValue(double value);

	double fromDisplayedValue(double displayedValue);

	/**
	 * Exponential scale through (0, 0) and (1, 1): value = (coef^(1 - d) - coef) / (1 - coef) for
	 * a displayed fraction d. The smaller coef (between 0 and 1), the more of the display is
	 * given to small values; with coef 0.001 the middle of the display shows about 3 % of the
	 * range.
	 */
	class ExponantialConverter implements DoubleConverter {
		private final double coef;

		public ExponantialConverter(double coef) {
			this.coef = coef;
		}

		@Override
		public double toDisplayedValue(double value) {
			// With coef 0.001, value 1 gives 1 - log(1)/log(0.001) = 1, and value 0 gives 1 - 1 =
			// 0. coef must be positive and not 1, or the logs give NaN or infinity.
			return 1 - Math.log(value * (1 - coef) + coef) / Math.log(coef);
		}

		@Override
		public double fromDisplayedValue(double displayedValue) {
			// d = 0 gives (coef - coef)/(1 - coef) = 0. d = 1 gives (1 - coef)/(1 - coef) = 1.
			return (Math.pow(coef, 1 - displayedValue) - coef) / (1 - coef);
		}
	}
}
