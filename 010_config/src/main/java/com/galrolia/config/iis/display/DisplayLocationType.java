package com.galrolia.config.iis.display;

/**
 * Where the program shows a device: in the channel editor, in the settings, among a camera's
 * parameters or shortcuts, or nowhere.
 */
public enum DisplayLocationType {
	CHANNEL,
	SETTING,
	CAMERA_PARAM,
	SHORTCUT,
	/**
	 * The value a device node gets when it has no LocationType (see DeviceData).
	 */
	HIDDEN
}
