package com.galrolia.devicecontrol.control.device;

/**
* Simple enum to switch between different available display type
*/
public enum StateDeviceDisplayType {
	/**
	 * Not read by StateDevice, which picks its field from StateDisplayType.
	 */
	ComboBox,
	RadioButton,
	ToggleButton
}
