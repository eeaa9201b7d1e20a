/*
 * Checks the text forms NumberParser accepts and refuses, and NumberClamp's bounds, including an
 * inverted range and NaN.
 */
package com.galrolia.utils.number.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrolia.utils.number.parser.clamp.NumberClamp;

import org.junit.jupiter.api.Test;

class NumberParserTest {

	@Test
	void readsNumbersFromText() {
		assertEquals(2.5, NumberParser.parseDouble(" 2.5 "));
		// This passes because "2,5" fails Double.parseDouble and holds a comma but no point, so
		// the comma is replaced and the text is read again.
		assertEquals(2.5, NumberParser.parseDouble("2,5"));
		assertEquals(3.0, NumberParser.parseDouble(3));
		assertEquals(-12, NumberParser.parseInt(" -12"));
		assertEquals(2, NumberParser.parseNatural("2x2"));
		assertEquals(-3, NumberParser.parseFirstInt("Bin -3"));
		assertTrue(NumberParser.isNatural("12"));
		assertFalse(NumberParser.isNatural("-3"));
	}

	@Test
	void refusesTextWithoutTheExpectedNumber() {
		// "40x" has no comma, so there is no retry; parseInt refuses a decimal point; parseNatural
		// needs the digits at the start.
		assertThrows(NumberFormatException.class, () -> NumberParser.parseDouble("40x"));
		assertThrows(NumberFormatException.class, () -> NumberParser.parseInt("2.5"));
		assertThrows(NumberFormatException.class, () -> NumberParser.parseNatural("x2"));
		assertThrows(NumberFormatException.class, () -> NumberParser.parseFirstInt("none"));
	}

	@Test
	void clampKeepsValuesInRange() {
		assertEquals(3, NumberClamp.clamp(5, 1, 3));
		assertEquals(1L, NumberClamp.clamp(-5L, 1L, 1000L));
		assertEquals(0.5, NumberClamp.clamp(0.5, 0, 1));
		// Math.min(2.0, 9.0) gives 2.0, then Math.max(4.0, 2.0) gives 4.0.
		assertEquals(4.0, NumberClamp.clamp(9.0, 4.0, 2.0), "min wins when the range is empty");
		// NaN passes through because Math.min and Math.max return NaN when either argument is NaN.
		assertTrue(Double.isNaN(NumberClamp.clamp(Double.NaN, 0, 1)));
	}
}
