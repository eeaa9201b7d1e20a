package com.galrolia.utils.fx.converter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javafx.util.StringConverter;

/**
 * Writes doubles with a DecimalFormat pattern, or with as many decimals as a step has; reads them
 * back with '.' or ',' as decimal separator.
 */
public class DoubleStringConverter extends StringConverter<Double> {

	private final DecimalFormat format;

	/**
	 * @param numberFormat a {@link DecimalFormat} pattern, e.g. "0.00"
	 */
	public DoubleStringConverter(String numberFormat) {
		// Locale.ENGLISH symbols keep '.' as the decimal separator whatever the default locale is.
		format = new DecimalFormat(numberFormat, DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	}

	/**
	 * @param step the smallest change shown, e.g. 0.01 shows two decimals at most
	 */
	public DoubleStringConverter(double step) {
		format = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
		// BigDecimal.valueOf goes through Double.toString, so 0.01 gives scale 2 and 0.5 gives 1.
		// A whole step such as 10 strips to scale -1, which is clamped to 0 below. A zero, NaN or
		// infinite step shows integers.
		int decimals = Double.isFinite(step) && step != 0 ? BigDecimal.valueOf(step).stripTrailingZeros().scale() : 0;
		format.setMaximumFractionDigits(Math.max(0, decimals));
	}

	@Override
	public String toString(Double value) {
		return value == null ? "" : format.format(value);
	}

	/**
	 * @return null for a blank text
	 * @throws NumberFormatException when the text is no number
	 */
	@Override
	public Double fromString(String text) {
		if (text == null || text.isBlank()) {
			return null;
		}
		// Any comma counts as the decimal point, so "1,5" reads as 1.5.
		return Double.valueOf(text.trim().replace(',', '.'));
	}
}
