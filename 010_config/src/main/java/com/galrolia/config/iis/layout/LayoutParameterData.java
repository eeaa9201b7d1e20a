package com.galrolia.config.iis.layout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a layout; "Type" picks it: SUB_DEVICE (a sub-device's field), STAGE (a stage
 * joystick) or DRIM (the DRIM settings editor).
 */
public abstract class LayoutParameterData {

	public static LayoutParameterData create(JSONObject json) throws JSONException {
		String type = json.getString("Type");
		return switch (type) {
			case "SUB_DEVICE" -> new SubDeviceLayoutParameterData(json);
			case "STAGE" -> new StageLayoutParameterData(json);
			// DRIM reads no keys, so each node gets a new, empty instance.
			case "DRIM" -> new DrimLayoutParameterData();
			// An unknown type throws instead of being skipped.
			default -> throw new JSONException("Unknown layout parameter type '" + type + "'");
		};
	}
}
