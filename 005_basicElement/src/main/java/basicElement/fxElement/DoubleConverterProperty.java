/*
 * Keeps a raw value and a displayed value in step through a UnitConverter. Changing either
 * property recomputes the other, and swapping the converter recomputes the displayed value from
 * the unchanged raw value. A null converter, whether passed in or set later, behaves as the
 * identity converter.
 */
package basicElement.fxElement;

import com.galrolia.devicecontrol.control.unit.CommonConverters;
import com.galrolia.devicecontrol.control.unit.UnitConverter;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

public class DoubleConverterProperty {

    private final DoubleProperty value = new SimpleDoubleProperty();
    private final DoubleProperty displayedValue = new SimpleDoubleProperty();
    private final ObjectProperty<UnitConverter> converter;
    /**
     * True while one listener is writing the opposite property. All three listeners check it, so a
     * single update never bounces back and forth between value and displayedValue.
     */
    private boolean changing = false;

    /**
     * Held in a field, unlike the other two listeners, because it sits on a converter property
     * that may belong to the caller and must stay removable through clearListeners.
     */
    private final ChangeListener<? super UnitConverter> converterListener = (obs, ov, nv) -> {
        if (!changing) {
            changing = true;
            displayedValue.set(getConverter().toDisplayValue(getValue()));
            changing = false;
        }
    };

    public DoubleConverterProperty() {
        this(null);
    }

    public DoubleConverterProperty(ObjectProperty<UnitConverter> converterProp) {
        if (converterProp == null) {
            // With no property passed in, a private one starting at the identity converter is
            // used.
            converter = new SimpleObjectProperty<>(CommonConverters.IDENTITY);
        } else {
            converter = converterProp;
        }

        value.addListener((obs, ov, nv) -> {
            if (!changing) {
                changing = true;
                displayedValue.set(getConverter().toDisplayValue(getValue()));
                changing = false;
            }
        });

        displayedValue.addListener((obs, ov, nv) -> {
            if (!changing) {
                changing = true;
                value.set(getConverter().toFirmwareValue(getDisplayedValue()));
                changing = false;
            }
        });

        converter.addListener(converterListener);
    }

    public ObjectProperty<UnitConverter> converterProperty() {
        return converter;
    }

    public UnitConverter getConverter() {
        // Returns identity when the property holds null, so no listener calls methods on a null
        // converter.
        return converter.get() == null ? CommonConverters.IDENTITY : converter.get();
    }

    public void setConverter(UnitConverter converter) {
        this.converter.set(converter);
    }

    public DoubleProperty displayedValueProperty() {
        return displayedValue;
    }

    public double getDisplayedValue() {
        return displayedValue.get();
    }

    public void setDisplayedValue(double displayed) {
        displayedValue.set(displayed);
    }

    public DoubleProperty valueProperty() {
        return value;
    }

    public double getValue() {
        return value.get();
    }

    public void setValue(double newValue) {
        value.set(newValue);
    }

    public void clearListeners() {
        // Detaches this object from a converter property that may outlive it. The other two
        // listeners sit on this object's own properties.
        if (converter != null) converter.removeListener(converterListener);
    }
}
