/*
 * Keeps a firmware value and its displayed counterpart in step through a replaceable
 * UnitConverter. Setting either property recomputes the other, and swapping the converter
 * recomputes the displayed value from the unchanged firmware value. The changing flag stops each
 * listener from triggering the other one in return. With a factor converter of 1000, setting value
 * to 2 gives displayed 2000, and setting displayed to 500 gives value 0.5.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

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
	 * True while one property is being derived from the other, so the resulting change event is
	 * ignored.
	 */
	private boolean changing = false;
	
	public DoubleConverterProperty() {
		this(null);
	}
	
	public DoubleConverterProperty(ObjectProperty<UnitConverter> converterProp) {
		// Without a supplied property a private one holding IDENTITY is used; getConverter also
		// falls back to IDENTITY if the property later holds null.
		if (converterProp == null) {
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
		// converterListener is already initialised here, because field initialisers run before the
		// constructor body even when declared below it.
		converter.addListener(converterListener);
	}
	
	public ObjectProperty<UnitConverter> converterProperty() {
		return converter;
	}
	
	public UnitConverter getConverter() {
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
		this.displayedValue.set(displayed);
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
	
	private final ChangeListener<? super UnitConverter> converterListener = (obs, ov, nv) -> {
		if (!changing) {
			changing = true;
			displayedValue.set(getConverter().toDisplayValue(getValue()));
			changing = false;
		}
	};
	
	/**
	 * Only the converter listener is removed, since the converter property may be shared; the two
	 * value listeners sit on properties owned by this object.
	 */
	public void clearListeners() {
		if (converter != null) {
			converter.removeListener(converterListener);
		}
	}

}
