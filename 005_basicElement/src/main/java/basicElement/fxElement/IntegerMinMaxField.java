/*
 * A text field kept bidirectionally bound to an int value, where every edit is clamped into the
 * range [min, max]. A key filter lets through only digits and a minus sign, and drops a second
 * minus. replaceText builds the text the edit would produce, parses it, then replaces the whole
 * text with min, max or the parsed number, with the caret at the end. The shared converter writes
 * numbers as ints and truncates parsed decimals.
 */
package basicElement.fxElement;

import com.galrolia.utils.fx.widgets.InscTextField;
import com.galrolia.utils.number.parser.NumberParser;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.scene.input.KeyEvent;
import javafx.util.StringConverter;

public class IntegerMinMaxField extends InscTextField {
    private IntegerProperty valueProperty;

    private IntegerProperty min = new SimpleIntegerProperty();
    private IntegerProperty max = new SimpleIntegerProperty();

    /**
     * Strings that NumberParser.isNatural accepts parse as int; any other string goes through
     * parseDouble, and the cast truncates toward zero, so 2.9 becomes 2.
     */
    private static StringConverter<Number> numberStringConverter  = new StringConverter<Number>() {
        @Override
        public Number fromString(String string) {
            if (NumberParser.isNatural(string)) {
                return NumberParser.parseInt(string);
            }
            return (int) NumberParser.parseDouble(string);
        }
        @Override
        public String toString(Number object) {
            // Drops any fraction, so the text always shows a whole number.
            return String.valueOf(object.intValue());
        }
    };
    

    /**************************************************************************
     * 
     * Constructors
     * 
     **************************************************************************/
    
    public IntegerMinMaxField() {
        // The full int range accepts any int, starting from 0.
        this(Integer.MIN_VALUE, Integer.MAX_VALUE, 0);
    }

    public IntegerMinMaxField(int min, int max, int initValue) {
        getStyleClass().add("integerMinMaxField");
        this.min.set(min);
        this.max.set(max);

        valueProperty = new SimpleIntegerProperty(initValue);
        getStyleClass().add("integer-field");

        disableLog(true);
        // The binding copies the value into the text right away, then keeps text and value in step
        // in both directions.
        Bindings.bindBidirectional(textProperty(), valueProperty, numberStringConverter);
        disableLog(false);
        setText(String.valueOf(initValue));

        // allow only numbers 
        addEventFilter(KeyEvent.KEY_TYPED, (keyEvent) -> {
            // A minus sign is consumed when the text already has one, so at most one can be typed.
            if ("-".equals(keyEvent.getCharacter()) && getText().contains("-"))
                keyEvent.consume();
            if (!"-0123456789".contains(keyEvent.getCharacter()))
                keyEvent.consume();
        });
    }

    /**************************************************************************
     * 
     * Overriden Methods
     * 
     **************************************************************************/
    @Override
    public void replaceText(int start, int end, String text) {
        // Parses the text as it would read after the edit; e.g. text "12" with start 1, end 2 and
        // text "5" gives "15".
        final int newVal = NumberParser.parseInt(replace(getText(), start, end, text));
        int length = getText().length();

        // An empty field is first filled with min so the replacements below cover real text;
        // length is refreshed to match.
        if (getText().isEmpty()) {
            super.replaceText(0, length, String.valueOf(min.get()));
            positionCaret(getText().length());
            length = getText().length();
        }

        // With min 0 and max 100, typing "5" after "20" gives 205, so the whole text becomes
        // "100".
        if (min.get() > newVal) {
            super.replaceText(0, length, String.valueOf(min.get()));
            positionCaret(getText().length());
        } else if (newVal > max.get()) {
            super.replaceText(0, length, String.valueOf(max.get()));
            positionCaret(getText().length());
        } else {
            // The text is rewritten from the parsed number, not from the raw edit.
            setText(String.valueOf(newVal));
            positionCaret(getText().length());
        }
    }

    /**
     * Needs 0 <= start <= end <= s.length(), or substring throws StringIndexOutOfBoundsException.
     */
    private static String replace(String s, int start, int end, String text) {
        return s.substring(0, start) + text + s.substring(end,s.length());
    }

    /**************************************************************************
     * 
     * Properties
     * 
     **************************************************************************/
    public int getValue() {
        return valueProperty.getValue();
    }

    public void setValue(int newValue) {
        valueProperty.setValue(newValue);
    }

    public IntegerProperty valueProperty() {
        return valueProperty;
    }
    
    public IntegerProperty minProperty() {
        return min;
    }
    
    public IntegerProperty maxProperty() {
        return max;
    }
    
    /**
     * Changing the bounds does not re-clamp the current value; only the next edit is checked
     * against them.
     */
    public void setMin(int min) {
        this.min.set(min);
    }

    public void setMax(int max) {
        this.max.set(max);
    }
}
