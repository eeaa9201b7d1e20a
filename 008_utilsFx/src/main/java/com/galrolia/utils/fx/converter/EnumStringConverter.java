package com.galrolia.utils.fx.converter;

import javafx.util.StringConverter;

/**
 * Shows an enum constant by its name in words: FULL_DUMP gives "Full dump". The enum type is learnt
 * from the constants shown, so {@link #fromString(String)} finds nothing before a first toString.
 */
public class EnumStringConverter<E extends Enum<E>> extends StringConverter<E> {

	private E lastShown;

	@Override
	public String toString(E value) {
		if (value == null) {
			return "";
		}
		lastShown = value;
		String words = value.name().replace('_', ' ').toLowerCase();
		return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
	}

	@Override
	public E fromString(String text) {
		if (lastShown != null) {
			// getDeclaringClass, not getClass, so constants with their own bodies still give the
			// enum's constants.
			for (E value : lastShown.getDeclaringClass().getEnumConstants()) {
				// This toString call also sets lastShown, always to a constant of the same enum.
				if (toString(value).equals(text)) {
					return value;
				}
			}
		}
		return null;
	}
}
