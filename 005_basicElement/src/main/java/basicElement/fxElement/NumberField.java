package basicElement.fxElement;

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

/**
 * Double number field. Value can be converted by a {@link UnitConverter}
 */
public class NumberField extends InscTextField {
	/**
	 * Pattern keeps at most three fraction digits and no grouping; English symbols force '.' as
	 * the decimal separator whatever the default locale, e.g. 1234.56789 shows as "1234.568".
	 */
	public static final Format DEFAULT_FORMAT = new DecimalFormat("###.###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
	
	private Format format = DEFAULT_FORMAT;
	/**
	 * Replaced by buildField in every constructor, so this instance is never the one bound to the
	 * text.
	 */
	private DoubleConverterProperty valueConverter = new DoubleConverterProperty();
	
	/**
	 * Construct with no initial value and no converter
	 */
	public NumberField() {
		this(null);
	}
	
	/**
	 * Construct with no initial value but with a converter
	 * @param converter converter property
	 */
	public NumberField(ObjectProperty<UnitConverter> converter) {
		buildField(converter);
	}
	
	/**
	 * Construct with an initial value and no converter
	 * @param doubleValue initial value
	 */
	public NumberField(double doubleValue) {
		buildField(null);
		// Logging is off while the initial value is pushed through the binding, so construction
		// does not log a user edit.
		this.disableLog(true);
		valueConverter.setValue(doubleValue);
		this.disableLog(false);
	}
	
	/**
	 * Construct with an initial value and a converter
	 * @param doubleValue initial value
	 * @param converter converter property
	 */
	public NumberField(double doubleValue, ObjectProperty<UnitConverter> converter) {
		buildField(converter);
		this.disableLog(true);
		valueConverter.setValue(doubleValue);
		this.disableLog(false);
	}
	
	private void buildField(ObjectProperty<UnitConverter> converter) {
		// A null converter property is passed on as is; the displayed value then follows the raw
		// value.
		valueConverter = new DoubleConverterProperty(converter);
		
		StringConverter<Number> numberStringConverter = new StringConverter<Number>() {
			@Override
			public Number fromString(String string) {
				try {
					return NumberParser.parseDouble(string);
				} catch (NumberFormatException e) {
					// Unparsable text yields null instead of throwing.
					return null;
				}
			}

			@Override
			public String toString(Number object) {
				// A null format falls back to full double text, e.g. 0.1 shows as "0.1" and 1e20
				// as "1.0E20".
				if (format == null) {
					return String.valueOf(object.doubleValue());
				}
				return format.format(object.doubleValue());
			}
		};
		
		this.disableLog(true);
		// Text and displayed value stay in sync both ways; logging is off so the initial push into
		// the text is not logged.
		Bindings.bindBidirectional(textProperty(), valueConverter.displayedValueProperty(), numberStringConverter);
		this.disableLog(false);
		
		textProperty().addListener((obs, ov, nv) -> {
			// Replaces the text when it reads "Infinity" or "NaN", so a non-finite value shows as
			// an empty field.
			if (!"Infinity".equals(nv) && !"NaN".equals(nv))
				setText(nv);
			else
				setText("");
		});
		
		this.addEventFilter(KeyEvent.KEY_TYPED, keyEvent -> {
            String character = keyEvent.getCharacter();
            // Only digits, '-', 'e', '.' and backspace get through; any other typed character is
            // dropped.
            boolean isValidChar = "-0123456789e.\b".contains(character);
            boolean equals = "-".equals(character);
            boolean contains = getText().contains("-");
            boolean caretMoved = getCaretPosition() != 0;
			// A second '-' is rejected unless the caret is at position 0.
			if (!isValidChar || (equals && contains && caretMoved)) {
                keyEvent.consume(); // discard input
            }
        });
	}
	
	/**
	 * @return value property
	 */
	public DoubleProperty valueProperty() {
		return valueConverter.valueProperty();
	}
	
	/**
	 * @return value
	 */
	public double getValue() {
		return valueProperty().get();
	}
	
	/**
	 * @param d set value
	 */
	public void setValue(double d) {
		valueProperty().set(d);
	}
	
	/**
	 * @return converter
	 */
	public UnitConverter getConverter() {
		return valueConverter.getConverter();
	}
	
	/**
	 * @param converter converter
	 */
	public void setConverter(UnitConverter converter) {
		this.valueConverter.setConverter(converter);
	}
	
	/**
	 * @return converter property
	 */
	public ObjectProperty<UnitConverter> converterProperty() {
		return valueConverter.converterProperty();
	}
	
	/**
	 * @param format set value format
	 */
	public void setFormat(Format format) {
		this.format = format;
	}
	
	/**
	 * Clear listeners
	 */
	public void clearListeners() {
		this.valueConverter.clearListeners();
	}
}
