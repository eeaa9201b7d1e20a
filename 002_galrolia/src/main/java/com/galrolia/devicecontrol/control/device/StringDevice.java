package com.galrolia.devicecontrol.control.device;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.devices.ShutterData;
import com.galrolia.config.iis.display.data.StringDeviceData;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;
import com.galrolia.devicecontrol.ui.javafx.devicefield.StringDeviceField;
import com.galrolia.utils.logger.Logger;

import java.util.List;
import java.util.Objects;

/**
 * Device whose value is free text, or null before the first value is set.
 */
public class StringDevice extends SetGetDevice {

	/**
	 * Stays null until a value converts to non-null text.
	 */
	private String value;

	public StringDevice(StringDeviceData deviceData, ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager, DisplayContext displayContext) {
		super(deviceData, shutterData, eventDispatcher, deviceManager, displayContext);
	}

	/**
	 * Like a state device, the text is sent to the driver even when unchanged; listeners only run
	 * on a real change.
	 */
	@Override
	public void setValue(Object newValue) {
		Logger.log(ELogLevel.LOG_TRACE, "[" + this + "] StringDevice.setValue(" + newValue + ")");
		final String valString = convertValue(newValue);
		// Null input, or input that converts to null, leaves both the value and the driver
		// untouched.
		if (valString != null) {
			final boolean changed = !Objects.equals(value, valString);
			// Set before the driver commit and the listeners, so anything reading getValue() there
			// already sees the new text.
			value = valString;
			commitValueToDriver();
			if (changed) {
				runValueListeners();
			}
		}
	}

	/**
	 * A non-empty list gives the text of its first element; any other non-null value its text.
	 */
	@Override
	public String convertValue(Object val) {
		// For example, List.of("a", "b") gives "a", and nested lists unwrap recursively. An empty
		// list falls through to its toString, "[]".
		if (val instanceof List<?> && !((List<?>) val).isEmpty()) {
			return convertValue(((List<?>) val).get(0));
		}
		return val == null ? null : val.toString();
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public StringDeviceField createDeviceField() {
		StringDeviceField field = new StringDeviceField(this);
		// The field starts with the current text, which is null before the first value.
		field.setValue(value);
		return field;
	}
}
