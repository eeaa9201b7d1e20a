package com.galrolia.config.iis.display;

/**
 * Field of a switcher device: an on/off switch or a single button.
 */
public enum SwitcherDisplayType {
	/**
	 * The value a switcher node gets when it has no DisplayType.
	 */
	SWITCHER,
	BUTTON
}
