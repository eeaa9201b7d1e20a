package com.galrolia.utils.fx.i18n;

import com.galrolia.i18n.CsvResourceBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.StringBinding;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.util.StringConverter;

/**
 * Texts of the interface by numeric id, in the current locale.
 *
 * <p>Texts come from {@link CsvResourceBundle#INSTANCE} (translations.csv), whose language columns
 * are the available locales. Changing the locale selects the column of the same language tag (or,
 * failing that, of the same language; else the first column) and updates every binding made by
 * {@link #createStringBinding(int, Object...)}.
 *
 * <p>A text may hold the placeholders {@code {0}}, {@code {1}} …: each is replaced by
 * {@code String.valueOf} of the argument at that index (the current value for an
 * {@link ObservableValue} argument). A placeholder without argument stays as it is; apostrophes and
 * other braces are plain text. An id with no text gives {@code "[id]"}. Ids from 10000 up are the
 * texts of the widgets of this module.
 */
public final class I18N {

	/**
	 * At most 9 digits keeps Integer.parseInt within int range. A longer run of digits in braces
	 * stays as plain text.
	 */
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d{1,9})\\}");
	private static final CsvResourceBundle BUNDLE = CsvResourceBundle.INSTANCE;
	/**
	 * This first value is not passed to the bundle. The column follows only later changes or
	 * setLocale.
	 */
	private static final ObjectProperty<Locale> LOCALE = new SimpleObjectProperty<>(Locale.getDefault());

	static {
		// Registered first, so the column is switched before any other listener reads a text.
		LOCALE.addListener((obs, ov, nv) -> BUNDLE.setActiveColumn(columnOf(nv)));
	}

	private I18N() {
	}

	public static ObjectProperty<Locale> localeProperty() {
		return LOCALE;
	}

	public static Locale getLocale() {
		return LOCALE.get();
	}

	public static void setLocale(Locale locale) {
		// Set here too: the property fires no change when it already holds this locale.
		BUNDLE.setActiveColumn(columnOf(locale));
		LOCALE.set(locale);
	}

	/**
	 * @return one locale per language column of translations.csv, in file order.
	 */
	public static List<Locale> getAvailableLocales() {
		List<Locale> locales = new ArrayList<>();
		// Same order as the bundle's columns, so a locale picker lists them as the file does.
		for (String column : BUNDLE.getAvailableColumns()) {
			locales.add(toLocale(column));
		}
		return locales;
	}

	public static String get(int key, Object... args) {
		String text = BUNDLE.getText(key);
		// A missing id shows as, e.g., "[10003]", so a gap is visible in the interface.
		if (text == null) {
			return "[" + key + "]";
		}
		// With no arguments the text is returned as stored, placeholders included.
		if (args == null || args.length == 0) {
			return text;
		}
		StringBuilder res = new StringBuilder();
		Matcher matcher = PLACEHOLDER.matcher(text);
		while (matcher.find()) {
			int index = Integer.parseInt(matcher.group(1));
			// An index past the arguments keeps the placeholder: "{2}" with two arguments stays
			// "{2}". A null argument gives "null".
			String value = index < args.length ? String.valueOf(valueOf(args[index])) : matcher.group();
			// quoteReplacement keeps '$' and '\' in a value literal. Without it appendReplacement
			// would read them as group references.
			matcher.appendReplacement(res, Matcher.quoteReplacement(value));
		}
		matcher.appendTail(res);
		return res.toString();
	}

	/**
	 * @return the text of {@code key}, recomputed when the locale or an observable argument changes.
	 */
	public static StringBinding createStringBinding(int key, Object... args) {
		List<Observable> dependencies = new ArrayList<>();
		// The locale is always a dependency. Non-observable arguments are captured once and reused
		// at each recompute.
		dependencies.add(LOCALE);
		for (Object arg : args) {
			if (arg instanceof Observable observable) {
				dependencies.add(observable);
			}
		}
		return Bindings.createStringBinding(() -> get(key, args), dependencies.toArray(new Observable[0]));
	}

	/**
	 * Shows each value of the combo box as the text of the id {@code keyMapper} gives it, following
	 * the locale.
	 */
	public static <T> void bind(ComboBox<T> comboBox, Function<T, Integer> keyMapper) {
		comboBox.setConverter(new StringConverter<T>() {
			@Override
			public String toString(T value) {
				// A null value, or an id mapped to null, shows an empty text.
				Integer key = value == null ? null : keyMapper.apply(value);
				return key == null ? "" : get(key);
			}

			@Override
			public T fromString(String text) {
				// Compares against the texts in the current locale. When two items share a text,
				// the first one wins.
				for (T value : comboBox.getItems()) {
					if (toString(value).equals(text)) {
						return value;
					}
				}
				return null;
			}
		});
		// The list cells and the button cell both go through the converter, so both follow the
		// locale.
		comboBox.setCellFactory(listView -> createI18NCell(comboBox));
		comboBox.setButtonCell(createI18NCell(comboBox));
	}

	/**
	 * @return a cell showing its item through the combo box's converter, redrawn when the locale
	 *         changes.
	 */
	public static <T> ListCell<T> createI18NCell(ComboBox<T> comboBox) {
		return new ListCell<T>() {
			// Held by the cell: the locale property only keeps a weak reference to it.
			private final InvalidationListener localeListener = obs -> show(getItem(), isEmpty());

			{
				LOCALE.addListener(new WeakInvalidationListener(localeListener));
			}

			@Override
			protected void updateItem(T item, boolean empty) {
				super.updateItem(item, empty);
				show(item, empty);
			}

			private void show(T item, boolean empty) {
				if (empty || item == null) {
					setText(null);
				} else {
					StringConverter<T> converter = comboBox.getConverter();
					// Without a converter the item's own toString is shown.
					setText(converter == null ? item.toString() : converter.toString(item));
				}
			}
		};
	}

	private static Object valueOf(Object arg) {
		// Observable arguments are read at format time, so a binding shows their current value.
		return arg instanceof ObservableValue<?> observable ? observable.getValue() : arg;
	}

	private static Locale toLocale(String column) {
		// A column such as "it_IT" becomes the tag "it-IT", which forLanguageTag accepts.
		return Locale.forLanguageTag(column.replace('_', '-'));
	}

	/**
	 * @return the column of the locale's language tag, else of its language, else null (the bundle
	 *         then uses its first column).
	 */
	private static String columnOf(Locale locale) {
		String sameLanguage = null;
		for (String column : BUNDLE.getAvailableColumns()) {
			Locale columnLocale = toLocale(column);
			// An exact match returns at once. Otherwise the first column of the same language is
			// kept, so "it-CH" picks "it_IT" when there is no "it_CH".
			if (columnLocale.equals(locale)) {
				return column;
			}
			// A null locale matches no language, and the method then returns null.
			if (sameLanguage == null && locale != null && columnLocale.getLanguage().equals(locale.getLanguage())) {
				sameLanguage = column;
			}
		}
		return sameLanguage;
	}
}
