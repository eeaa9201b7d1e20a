package com.galrolia.devicecontrol.control.device;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.devices.ShutterData;
import com.galrolia.config.iis.display.data.ButtonDeviceData;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.ui.javafx.devicefield.ButtonDeviceField;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;

import java.util.ArrayList;
import java.util.List;

public class ButtonDevice extends SetGetDevice {
	
	/**
	 * Public flag; nothing in this class reads it.
	 */
	public static final boolean ACTION_DONE_IN_DEVICE = true;
	
	/**
	 * The recipe to call when the button is triggered.
	 */
	private String receipeCalled;
	
	/**
	 * The devices to set when the button is triggered.
	 */
	private List<SubDeviceId> receipeDevices;
	
	/**
	 * The text of the button.
	 */
	private String buttonText;
	
	/**
	 * The recipe device list is copied, so later changes to the configuration list do not reach
	 * this device.
	 */
	public ButtonDevice(ButtonDeviceData deviceData, ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager, DisplayContext displayContext) {
		super(deviceData, shutterData, eventDispatcher, deviceManager, displayContext);
		buttonText = deviceData.getButtonText();
		receipeCalled = deviceData.getRecipeCalled();
		receipeDevices = new ArrayList<>(deviceData.getRecipeDevices());
	}
	
	/**
	 * A button carries no state: setting a value only notifies value listeners, and nothing is
	 * stored or sent to the driver here.
	 */
	@Override public void setValue(Object newValue) {
		Object value = convertValue(newValue);
		if (value != null) runValueListeners();
	}

	/**
	 * Always null, since a button keeps no value between presses.
	 */
	@Override public Void getValue() {
		return null;
	}

	@Override public ButtonDeviceField createDeviceField() {
		return new ButtonDeviceField(this, buttonText);
	}
	
	/**
	 * @return The recipe to call when this device is sent.
	 */
	public String getReceipeCalled() {
		return receipeCalled;
	}

	/**
	 * @return The list of devices whose selected values are to be set to the driver when this device is sent.
	 */
	public List<SubDeviceId> getReceipeDevices() {
		return receipeDevices;
	}
	
	
	/**
	 * One command parameter per press.
	 */
	@Override public int getDataSize() {
		return DATA_SIZE;
	}
	
	private static final int DATA_SIZE = 1;

	/**
	 * A non-empty list is unwrapped to its first element, recursively, so [[x]] gives x; an empty
	 * list or any other value is returned unchanged.
	 */
	@Override public Object convertValue(Object val) {
		Object res;
		if (val instanceof List && !((List<?>) val).isEmpty())
			res = convertValue(((List<?>) val).get(0));
		else res = val;
		return res;
	}
}
