package com.galrolia.utils.date;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Splits durations in milliseconds into hours, minutes, seconds and milliseconds, and writes them
 * as "HHhMMminSSsmmmms" (the layout the duration field edits in place), with an optional
 * separator between the units.
 */
public final class DateUtils {

	/**
	 * Down to the millisecond, with only "-" and "_" as separators and no ":", which Windows
	 * refuses in file names.
	 */
	private static final DateTimeFormatter FILE_DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss-SSS");

	private DateUtils() {
	}

	/**
	 * Current date and time, usable in a file name: "2024-03-05_14-07-09-123".
	 */
	public static String getDate() {
		return LocalDateTime.now().format(FILE_DATE);
	}

	/**
	 * Whole hours, not bounded to a day.
	 */
	public static long getHoursLong(long ms) {
		// 100 hours gives 100, which getHours prints with three digits.
		return ms / 3_600_000;
	}

	public static long getMinutesLong(long ms) {
		// Minutes within the hour: 3723004 ms is 62 whole minutes, and 62 % 60 = 2.
		return ms / 60_000 % 60;
	}

	public static long getSecondsLong(long ms) {
		// 3723004 / 1000 = 3723 s, and 3723 % 60 = 3.
		return ms / 1000 % 60;
	}

	public static long getMillisecondsLong(long ms) {
		// A negative duration gives negative parts: -1 ms gives -1 here.
		return ms % 1000;
	}

	public static String getHours(long ms) {
		// %02d pads to at least two digits. More hours simply give more digits.
		return String.format("%02d", getHoursLong(ms));
	}

	public static String getMinutes(long ms) {
		return String.format("%02d", getMinutesLong(ms));
	}

	public static String getSeconds(long ms) {
		return String.format("%02d", getSecondsLong(ms));
	}

	public static String getMilliseconds(long ms) {
		return String.format("%03d", getMillisecondsLong(ms));
	}

	/**
	 * 3723004 gives "01h02min03s004ms".
	 */
	public static String convertTime(long ms) {
		return convertTime(ms, "");
	}

	/**
	 * 3723004 with " " gives "01h 02min 03s 004ms".
	 */
	public static String convertTime(long ms, String separator) {
		return convertToMillisecondString(ms, separator);
	}

	public static String convertToMillisecondString(long ms, String separator) {
		return convertToSecondString(ms, separator) + separator + getMilliseconds(ms) + "ms";
	}

	/**
	 * Down to the second: 3723004 with " " gives "01h 02min 03s".
	 */
	public static String convertToSecondString(long ms, String separator) {
		return getHours(ms) + "h" + separator + getMinutes(ms) + "min" + separator + getSeconds(ms) + "s";
	}

	/**
	 * Numbers without leading zeros, starting at the first unit that is not zero: 63004 gives
	 * "1min3s4ms", 0 gives "0ms". A null separator counts as none.
	 */
	public static String convertTimeNoPadding(long ms, String separator) {
		String sep = separator == null ? "" : separator;
		long[] values = { getHoursLong(ms), getMinutesLong(ms), getSecondsLong(ms), getMillisecondsLong(ms) };
		String[] units = { "h", "min", "s", "ms" };
		int first = 0;
		// Stops at the milliseconds, so at least one unit is always written.
		while (first < values.length - 1 && values[first] == 0) {
			first++;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = first; i < values.length; i++) {
			// Zero units after the first are kept: 3600000 gives "1h0min0s0ms".
			builder.append(i > first ? sep : "").append(values[i]).append(units[i]);
		}
		return builder.toString();
	}
}
