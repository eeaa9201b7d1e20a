package com.galrolia.config.iis.display;

/**
 * Field used to choose the state of a state device.
 */
public enum StateDisplayType {
	/**
	 * There is no default constant: StateDeviceData keeps null when DisplayType is absent.
	 */
	COMBO_BOX,
	RADIO_BUTTON,
	TOGGLE_BUTTON
}
