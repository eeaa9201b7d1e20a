/*
 * A switcher device shown as a power on/off channel field instead of the switcher's own field. The
 * open and close values inherited from the switcher are handed to that field.
 */
package com.galrolia.devicecontrol.control.device;

import com.galrolia.config.iis.devices.ShutterData;
import com.galrolia.config.iis.display.data.SwitcherDeviceData;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;
import com.galrolia.devicecontrol.ui.javafx.devicefield.PowerOnOffChannelField;

/**
 * A special type of shutter used to depict Power On / Off of a device
 *
 */
public class PowerOnOffDevice extends SwitcherDevice {
	
	public PowerOnOffDevice(SwitcherDeviceData powerOnOffDeviceData, ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager, DisplayContext displayContext) {
		super(powerOnOffDeviceData, shutterData, eventDispatcher, deviceManager, displayContext);
	}
	@Override
	public PowerOnOffChannelField createDeviceField(){
		// The field receives this device together with the inherited open and close values, which
		// it needs to show the two power states.
		return new PowerOnOffChannelField(this, openValue, closeValue);
	}

}
