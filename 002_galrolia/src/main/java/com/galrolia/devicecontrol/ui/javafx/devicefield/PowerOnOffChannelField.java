/*
 * Shows a two-state power device as a PowerOnOff switch, whose selected property is the boolean
 * the parent maps to the open and close values. Each selection change also runs valueListeners.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.devicecontrol.control.device.PowerOnOffDevice;
import com.galrolia.utils.fx.widgets.PowerOnOff;

import javafx.beans.property.BooleanProperty;

public class PowerOnOffChannelField extends OnOffDeviceChannelField<PowerOnOffDevice>{

	private static final String STYLE_CLASS = "switcher-element";
	PowerOnOff switcher = new PowerOnOff();
	
	public PowerOnOffChannelField(PowerOnOffDevice device, Object openValue, Object closeValue) {
		super(device, openValue, closeValue);
		switcher.setName(device.toString());
		switcher.selectedProperty().addListener((obs, o, n) -> valueListeners.run());
		updateReadOnly();
	}

	@Override
	public PowerOnOff getFieldNodeImpl() {
		return switcher;
	}

	@Override
	public String toString() {
		// The labels do not depend on the openValue and closeValue objects.
		return switcher.isSelected() ? "Open" : "Close";
	}

	@Override
	protected String getAdditionalStyleClass() {
		return STYLE_CLASS;
	}

	@Override
	protected BooleanProperty booleanValueProperty() {
		return switcher.selectedProperty();
	}
}
