/*
 * Selected by the JOYSTICK_VERTICAL display type, it reads only the joystick name, like the theta
 * joystick, but dispatches to visitJoystickVertical.
 */
package com.galrolia.config.iis.display.data.numberdisplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Up/down joystick (a focus for instance).
 */
public class NumberDeviceDisplayJoystickVertical extends NumberDeviceDisplayJoystick {

	public NumberDeviceDisplayJoystickVertical(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public <T> T visit(NumberDeviceDisplayVisitor<T> visitor) {
		return visitor.visitJoystickVertical(this);
	}
}
