package com.galrolia.config.iis.display;

/**
 * Kind of a device's display data; its name is the "Type" of a device node in the interface file.
 */
public enum DisplayType {
	/**
	 * DeviceData.create switches over every constant with no default, so a new constant fails to
	 * compile there until it has a case.
	 */
	NUMBER,
	STATE,
	STRING,
	SWITCHER,
	BUTTON,
	VOID
}
