package com.galrolia.config.iis.display.data;

/**
 * One method per kind of device data.
 */
public interface DeviceDataVisitor<T> {

	/**
	 * Each DeviceData subclass has a method here, so a new subclass needs a new method, which
	 * every visitor must then implement.
	 */
	T visit(NumberDeviceData data);

	T visit(StateDeviceData data);

	T visit(StringDeviceData data);

	T visit(SwitcherDeviceData data);

	T visit(ButtonDeviceData data);

	T visit(VoidDeviceData data);
}
