/*
 * Selected by the JOYSTICK_THETA display type, it reads only the joystick name in its parent and
 * routes visitors to visitJoystickTheta.
 */
package com.galrolia.config.iis.display.data.numberdisplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joystick turning around a centre (angles).
 */
public class NumberDeviceDisplayJoystickTheta extends NumberDeviceDisplayJoystick {

	public NumberDeviceDisplayJoystickTheta(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public <T> T visit(NumberDeviceDisplayVisitor<T> visitor) {
		return visitor.visitJoystickTheta(this);
	}
}
