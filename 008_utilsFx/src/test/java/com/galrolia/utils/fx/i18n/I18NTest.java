/*
 * Checks that I18N bindings follow setLocale, that a locale without a column falls back to the
 * first (English) one, that arguments fill {0}, and that an unknown id shows as its number in
 * brackets. The locale is shared state, so each test puts it back to English afterwards.
 */
package com.galrolia.utils.fx.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Locale;

import javafx.beans.binding.StringBinding;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Runs on the widget rows of the bundled translations.csv (ids 10000 and up, columns EN and IT).
 */
class I18NTest {

	private static final int YES = 10000;
	private static final int NOT_ALLOWED = 10007;

	@AfterEach
	void backToEnglish() {
		I18N.setLocale(Locale.ENGLISH);
	}

	@Test
	void localeChangeUpdatesBindingsAndFallsBackToFirstColumn() {
		assertEquals(List.of(Locale.ENGLISH, Locale.ITALIAN), I18N.getAvailableLocales());
		I18N.setLocale(Locale.ENGLISH);
		StringBinding yes = I18N.createStringBinding(YES);
		assertEquals("Yes", yes.get());

		// Locale.ITALY, which has a country as well as a language, still picks the Italian column.
		I18N.setLocale(Locale.ITALY);
		assertEquals("Sì", yes.get());

		I18N.setLocale(Locale.FRENCH);
		assertEquals("Yes", yes.get());
	}

	@Test
	void argumentsFillPlaceholdersAndObservableArgumentsAreFollowed() {
		I18N.setLocale(Locale.ENGLISH);
		// The argument text is put in literally, the "$1" included.
		assertEquals("Characters not allowed: / $1", I18N.get(NOT_ALLOWED, "/ $1"));
		// Without arguments the placeholder stays in the text.
		assertEquals("Characters not allowed: {0}", I18N.get(NOT_ALLOWED));

		StringProperty chars = new SimpleStringProperty("<");
		StringBinding text = I18N.createStringBinding(NOT_ALLOWED, chars);
		chars.set(">");
		assertEquals("Characters not allowed: >", text.get());
	}

	@Test
	void missingIdShowsItsNumber() {
		assertEquals("[99999]", I18N.get(99999, "unused"));
	}
}
