package com.galrolia.config.iis.calibration;

/**
 * What a device value does to the chart markers: opens one, closes the open one, or draws a
 * one-instant marker.
 */
public enum ChartAutomaticMarkerType {
	/**
	 * Read by name with getEnum, so renaming a constant breaks existing interface files.
	 */
	START,
	STOP,
	START_AND_STOP
}
