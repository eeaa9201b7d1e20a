package com.galrolia.utils.fx.i18n;

import java.text.NumberFormat;

/**
 * Numbers written for the user in the current {@link I18N} locale.
 */
public final class I18NFormat {

	private static final String[] SIZE_UNITS = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };
	private static final double SIZE_STEP = 1024;

	private I18NFormat() {
	}

	/**
	 * @return the size in the largest unit (steps of 1024) that keeps it at 1 or more, with one
	 *         decimal at most, e.g. 1536 gives "1.5 KB" in English and "1,5 KB" in Italian.
	 */
	public static String formatFileSize(long bytes) {
		double size = bytes;
		int unit = 0;
		// Math.abs lets negative sizes scale too. The unit stops at EB, which is enough since a
		// long stays below 8 EB.
		while (Math.abs(size) >= SIZE_STEP && unit < SIZE_UNITS.length - 1) {
			size /= SIZE_STEP;
			unit++;
		}
		// A new format on each call, so the current locale is used.
		NumberFormat format = NumberFormat.getNumberInstance(I18N.getLocale());
		format.setMaximumFractionDigits(1);
		// The locale's grouping applies: 1023 gives "1,023 B" in English. A zero decimal is
		// dropped, so 1048576 gives "1 MB".
		return format.format(size) + " " + SIZE_UNITS[unit];
	}
}
