/*
 * Keeps a raw device value and its displayed form in two properties that mirror each other through
 * a UnitConverter. Writing either one converts it and writes the other. A converter change
 * recomputes the displayed value from the raw one. One changing flag, shared by all three
 * listeners, keeps a write from echoing back.
 */
package com.galrolia.devicecontrol.ui.javafx.utils;

import com.galrolia.devicecontrol.control.unit.CommonConverters;
import com.galrolia.devicecontrol.control.unit.UnitConverter;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;

/**
 * Conserve en interne toujours la vraie valeur device (firmware), et expose la
 * valeur affichée/convertie sur displayedValue.
 */
public class DoubleConverterProperty {
    private final DoubleProperty value = new SimpleDoubleProperty();
    private final DoubleProperty displayedValue = new SimpleDoubleProperty();
    private final ObjectProperty<UnitConverter> converter;
    /**
     * Without this guard, setting value would set displayedValue, whose listener would convert
     * back and write value again. With a converter that doubles, setValue(5) sets displayed to 10,
     * and the reverse listener returns early instead of writing 5 back.
     */
    private boolean changing = false;
    /**
     * On a unit change the raw value is the source, so the displayed number changes while the
     * device value stays the same.
     */
    private final ChangeListener<? super UnitConverter> converterListener = (obs, ov, nv) -> {
        if (changing)
            return;
        changing = true;
        displayedValue.set(getConverter().toDisplayValue(getValue()));
        changing = false;
    };

    public DoubleConverterProperty() {
        this(null);
    }

    public DoubleConverterProperty(ObjectProperty<UnitConverter> converterProp) {
        if (converterProp == null) {
            this.converter = new SimpleObjectProperty<>(CommonConverters.IDENTITY);
        } else {
            this.converter = converterProp;
        }
        value.addListener((obs, ov, nv) -> {
            if (changing)
                return;
            changing = true;
            displayedValue.set(getConverter().toDisplayValue(getValue()));
            changing = false;
        });

        displayedValue.addListener((obs, ov, nv) -> {
            if (changing)
                return;
            changing = true;
            value.set(getConverter().toFirmwareValue(getDisplayedValue()));
            changing = false;
        });

        converter.addListener(converterListener);
    }

    /* --- UnitConverter property (user) --- */
    public ObjectProperty<UnitConverter> converterProperty() {
        return converter;
    }

    public UnitConverter getConverter() {
        // A property holding null is read as the identity converter, so conversions never run on a
        // null converter.
        return converter.get() == null ? CommonConverters.IDENTITY : converter.get();
    }

    public void setConverter(UnitConverter converter) {
        this.converter.set(converter);
    }

    /* --- Valeur affichée (convertie) --- */
    public DoubleProperty displayedValueProperty() {
        return displayedValue;
    }

    public double getDisplayedValue() {
        return displayedValue.get();
    }

    public void setDisplayedValue(double displayed) {
        this.displayedValue.set(displayed);
    }

    /* --- Valeur vraie device/firmware --- */
    public DoubleProperty valueProperty() {
        return value;
    }

    public double getValue() {
        return value.get();
    }

    public void setValue(double newValue) {
        this.value.set(newValue);
    }

    /**
     * Only the converter listener is removed, since the converter property may come from outside
     * and be shared; the other two listeners sit on this object's own properties.
     */
    public void clearListeners() {
        if (converter != null)
            converter.removeListener(converterListener);
    }
}
