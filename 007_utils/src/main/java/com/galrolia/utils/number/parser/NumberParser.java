package com.galrolia.utils.number.parser;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads numbers from user or device text. Every parse method throws NumberFormatException when
 * the text holds no number of the expected form.
 */
public final class NumberParser {

	/**
	 * \d matches ASCII digits only, so digits of other scripts are refused.
	 */
	private static final Pattern NATURAL = Pattern.compile("\\d+");
	private static final Pattern LEADING_NATURAL = Pattern.compile("^\\d+");
	private static final Pattern FIRST_INT = Pattern.compile("-?\\d+");

	private NumberParser() {
	}

	/**
	 * True for digits only (surrounding spaces allowed), such as "12"; false for "-3", "2.5",
	 * "" or null.
	 */
	public static boolean isNatural(String s) {
		return s != null && NATURAL.matcher(s.trim()).matches();
	}

	/**
	 * A Number gives its double value. Otherwise the text is trimmed and read as a double,
	 * accepting a comma as the decimal separator ("2,5" gives 2.5).
	 */
	public static double parseDouble(Object value) {
		if (value instanceof Number number) {
			return number.doubleValue();
		}
		if (value == null) {
			throw new NumberFormatException("null is not a number");
		}
		String text = value.toString().trim();
		try {
			// Also takes forms such as "1e3", "NaN" and "Infinity"; the whole text must be the
			// number, so "40x" throws.
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			// Only without a dot, so "1,234.5" and "1,2,3" still throw.
			if (text.indexOf(',') >= 0 && text.indexOf('.') < 0) {
				return Double.parseDouble(text.replace(',', '.'));
			}
			throw e;
		}
	}

	/**
	 * The trimmed text as an int, such as "-12".
	 */
	public static int parseInt(String s) {
		if (s == null) {
			throw new NumberFormatException("null is not a number");
		}
		// Values beyond int range, such as "99999999999", throw too.
		return Integer.parseInt(s.trim());
	}

	/**
	 * The natural number the trimmed text starts with: "2" and "2x2" give 2; "x2" and "-2" throw.
	 */
	public static int parseNatural(String s) {
		return parse(LEADING_NATURAL, s);
	}

	/**
	 * The first integer found anywhere in the text, sign included: "2x2" gives 2, "Bin -3" gives
	 * -3.
	 */
	public static int parseFirstInt(String s) {
		return parse(FIRST_INT, s);
	}

	private static int parse(Pattern pattern, String s) {
		if (s == null) {
			throw new NumberFormatException("null is not a number");
		}
		Matcher matcher = pattern.matcher(s.trim());
		// find rather than matches: with the ^ anchor the number must start the text, without it
		// any position counts.
		if (!matcher.find()) {
			throw new NumberFormatException("No number in \"" + s + "\"");
		}
		// A match beyond int range throws NumberFormatException.
		return Integer.parseInt(matcher.group());
	}
}
