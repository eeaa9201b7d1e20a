/*
 * Holds a free-text sub-device that adds no fields to DeviceData; visit routes it to the visitor's
 * StringDeviceData overload.
 */
package com.galrolia.config.iis.display.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sub-device whose value is free text.
 */
public class StringDeviceData extends DeviceData {

	public StringDeviceData() {
	}

	public StringDeviceData(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public <T> T visit(DeviceDataVisitor<T> visitor) {
		return visitor.visit(this);
	}
}
