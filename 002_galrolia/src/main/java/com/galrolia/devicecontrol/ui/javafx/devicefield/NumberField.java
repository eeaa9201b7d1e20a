/*
 * A text field bound to a double value through a DoubleConverterProperty, which can apply an
 * optional unit converter. The text is bound both ways to the displayed value: NumberParser parses
 * it in one direction, and the Format renders it in the other. A key filter blocks characters that
 * cannot belong to a number.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.utils.fx.widgets.InscTextField;
import com.galrolia.utils.number.parser.NumberParser;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.util.Locale;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.scene.input.KeyEvent;
import javafx.util.StringConverter;

public class NumberField extends InscTextField {

	/**
	 * English symbols make the decimal separator a point whatever the default locale, which
	 * matches the '.' the key filter accepts. The pattern keeps at most three fraction digits, so
	 * 1.23456 shows as "1.235".
	 */
	public static final Format DEFAULT_FORMAT = new DecimalFormat("###.###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	private Format format = DEFAULT_FORMAT;
	
	private DoubleConverterProperty valueConverter = new DoubleConverterProperty();

	
	public NumberField() {
		this(null);
	}
	
	public NumberField(ObjectProperty<UnitConverter> converter) {
		buildField(converter);
	}

	public NumberField(double doubleValue) {
		buildField(null);
		disableLog(true);
		// Logging is switched off only for the initial assignment.
		valueConverter.setValue(doubleValue);
		disableLog(false);
	}
	
	public NumberField(double doubleValue, ObjectProperty<UnitConverter> converter) {
		buildField(converter);
		disableLog(true);
		valueConverter.setValue(doubleValue);
		disableLog(false);
	}
	
	private void buildField(ObjectProperty<UnitConverter> converter) {
		valueConverter = new DoubleConverterProperty(converter);
		StringConverter<Number> numberStringConverter = new StringConverter<Number>() {

			@Override
			public Number fromString(String string) {
				// Unparsable text yields the current displayed value, leaving the bound value
				// unchanged (null would set the double property to 0).
				try {
					return NumberParser.parseDouble(string);
				}catch (NumberFormatException e) {
					return valueConverter.getDisplayedValue();
				}
			}

			@Override
			public String toString(Number object) {
				// With a null format, plain Java rendering is used, so 2.5 shows as "2.5".
				if(format == null) {
					return String.valueOf(object.doubleValue());
				}else {
					return format.format(object.doubleValue());
				}
			}
		};
		disableLog(true);
		// At bind time the text takes its value from the displayed value, so the field starts out
		// showing the converter's current value.
		Bindings.bindBidirectional(textProperty(), valueConverter.displayedValueProperty(), numberStringConverter);
		disableLog(false);
		textProperty().addListener((ign, ost, nst) -> {
			// The texts "Infinity" and "NaN" are blanked instead of being shown.
			if("Infinity".equals(nst) || "NaN".equals(nst)) {
				nst = "";
				setText(nst);
			}else {
				setText(nst);
			}
		});

		addEventFilter(KeyEvent.KEY_TYPED, event -> {
			final String c = event.getCharacter();
			// Characters outside the set are consumed. A minus is also refused when the text
			// already holds one and the caret is not at position 0: with "-3" and the caret at 2,
			// typing '-' is blocked.
			if (! "-0123456789e.\b".contains(c)
					|| ("-".equals(c) && this.getText().contains("-") && getCaretPosition() != 0)
					) {
				event.consume();
			}
		});
	}
	

	
	/**
	 * This is the converter's value property, which is distinct from the displayed value that the
	 * text is bound to.
	 */
	public DoubleProperty valueProperty() {
		return valueConverter.valueProperty();
	}
	
	public double getValue() {
		return valueProperty().get();
	}
	
	public void setValue(double n) {
		valueProperty().set(n);;
	}

	public UnitConverter getConverter() {
		return valueConverter.getConverter();
	}

	public void setConverter(UnitConverter unitConverter) {
		valueConverter.setConverter(unitConverter);
	}
	
	public ObjectProperty<UnitConverter> converterProperty(){
		return valueConverter.converterProperty();
	}
	
	public void setFormat(Format format) {
		// Takes effect on the next rendering only; the current text is not reformatted until the
		// displayed value changes.
		this.format = format;
	}

	public void clearListeners() {
		valueConverter.clearListeners();
	}
}
