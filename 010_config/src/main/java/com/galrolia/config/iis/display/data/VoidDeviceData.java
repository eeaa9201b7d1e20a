package com.galrolia.config.iis.display.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sub-device without a value: setting it runs a driver function (a camera's snap for instance).
 */
public class VoidDeviceData extends DeviceData {

	/**
	 * There is only a JSON constructor: a void device can only be built from a node of the
	 * interface file.
	 */
	public VoidDeviceData(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public <T> T visit(DeviceDataVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
