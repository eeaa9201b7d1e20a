package com.galrolia.devicecontrol.control.device;

import com.galrolia.config.iis.devices.ShutterData;
import com.galrolia.config.iis.display.data.DeviceData;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;

/**
 * A SetGetDevice represents a device that can be set, and from which its value can be got
 *
 */
public abstract class SetGetDevice extends Device {

	/// Defines if the device has to be displayed only in expert mode.
	private boolean expertMode = false;

	/// Defines the tooltip text of this device.
	private String toolTip;

	/**
	 * Protected so subclasses can change it after construction; the other flags only come from the
	 * device data.
	 */
	protected boolean disabled;

	protected SetGetDevice(DeviceData deviceData, ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager, DisplayContext displayContext) {
		super(deviceData, shutterData, eventDispatcher, deviceManager, displayContext);
		// Copied once from the device data; later changes to that data have no effect on this
		// device.
		this.expertMode = deviceData.isExpertMode();
		this.toolTip = deviceData.getToolTip();
		this.disabled = deviceData.isDisabled();
	}

	/**
	 * Override this method to implement getting at once the current value, min value, max value and step of a device.
	 * Default behaviour is to do nothing, override it if there is a faster way to retrieve all these datas at once from the a driver and you want to use a hidden device to do so for performance/code management.
	 */
	public void getExtraValue() {
	
	}
	
	/**
	 * Return true if this device must be only displayed in expert mode, false otherwise.
	 * @return true if this device must be only displayed in expert mode, else false.
	 */
	public boolean isExpertMode() {
		return this.expertMode;
	}
	
	/**
	 * Set to true or false if this device must be only displayed in expert mode.
	 * @param isExpertMode whether this device must be only displayed in expert mode
	 */
	void setExpertMode(boolean isExpertMode) {
		this.expertMode = isExpertMode;
	}
	/**
	 * 
	 * @return whether this device must be disabled from GUI
	 */
	public boolean isDisabled() {
		return this.disabled;
	}
	public String getToolTip() {
		return this.toolTip;
	}
}
