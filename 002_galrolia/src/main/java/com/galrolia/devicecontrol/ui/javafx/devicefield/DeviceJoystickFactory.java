/*
 * Factory that builds a DeviceJoystick from a name, a range and an observable unit converter. Both
 * constants are lambdas forwarding these arguments to the ZJoystick and ThetaJoystick
 * constructors.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.ui.javafx.joystick.DeviceJoystick;
import com.galrolia.devicecontrol.ui.javafx.joystick.ThetaJoystick;
import com.galrolia.devicecontrol.ui.javafx.joystick.ZJoystick;

import javafx.beans.property.ObjectProperty;

public interface DeviceJoystickFactory {
	
	public static final DeviceJoystickFactory VERTICAL_JOYSTICK_FACTORY = (name, range, converter) -> new ZJoystick(name, range, converter);
	public static final DeviceJoystickFactory THETA_JOYSTICK_FACTORY = (name, range, converter) -> new ThetaJoystick(name, range, converter);
	
	public DeviceJoystick create(String name, double range, ObjectProperty<UnitConverter> converter);

}
