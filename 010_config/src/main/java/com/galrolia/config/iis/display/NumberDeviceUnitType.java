package com.galrolia.config.iis.display;

/**
 * Unit family of a number device. DISTANCE and TIME values follow the display unit the user picks
 * (firmware values in nm and µs); NO_UNIT values are shown as they are.
 */
public enum NumberDeviceUnitType {
	/**
	 * The value a number node gets when it has no Unit.
	 */
	NO_UNIT,
	DISTANCE,
	TIME
}
