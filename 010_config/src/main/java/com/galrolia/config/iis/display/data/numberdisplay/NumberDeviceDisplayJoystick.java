package com.galrolia.config.iis.display.data.numberdisplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A number field with a joystick; the joystick name ties it to the joystick settings.
 */
public abstract class NumberDeviceDisplayJoystick extends NumberDeviceDisplay {

	private final String joystickName;

	protected NumberDeviceDisplayJoystick(JSONObject json) throws JSONException {
		// JoystickName is optional and null when absent.
		this.joystickName = json.optString("JoystickName", null);
	}

	public String getJoystickName() {
		return joystickName;
	}
}
