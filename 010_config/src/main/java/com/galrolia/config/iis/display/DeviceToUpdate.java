/*
 * Reads one periodically refreshed sub-device and its delay from JSON into final fields.
 */
package com.galrolia.config.iis.display;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sub-device the program reads back periodically, with its period in milliseconds.
 */
public class DeviceToUpdate {

	private final SubDeviceId subDeviceId;
	private final long deviceUpdateDelay;

	public DeviceToUpdate(JSONObject json) throws JSONException {
		this.subDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("SubDeviceId"));
		// This key is required: getLong throws JSONException if it is missing or cannot be
		// converted to a number. There is no range check, so 0 or a negative value passes through.
		this.deviceUpdateDelay = json.getLong("DeviceUpdateDelay");
	}

	public SubDeviceId getSubDeviceId() {
		return subDeviceId;
	}

	public long getDeviceUpdateDelay() {
		return deviceUpdateDelay;
	}
}
