/*
 * Reads one stage's name and axis ids from JSON into final fields, and fails when a required key
 * is missing.
 */
package com.galrolia.config.iis.devices;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named stage and its axis sub-devices; the Z axis is optional.
 */
public class StageData {

	private final String name;
	private final SubDeviceId xAxisDeviceId;
	private final SubDeviceId yAxisDeviceId;
	private final SubDeviceId zAxisDeviceId;

	public StageData(JSONObject json) throws JSONException {
		// getString and getJSONObject throw JSONException on a missing key, so the name, X and Y
		// are all required.
		this.name = json.getString("Name");
		this.xAxisDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("XAxisDeviceId"));
		this.yAxisDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("YAxisDeviceId"));
		// optJSONObject yields null for a missing key, so this read raises nothing itself and the
		// null goes on to createSubDeviceId.
		this.zAxisDeviceId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("ZAxisDeviceId"));
	}

	public String getName() {
		return name;
	}

	public SubDeviceId getXAxisDeviceId() {
		return xAxisDeviceId;
	}

	public SubDeviceId getYAxisDeviceId() {
		return yAxisDeviceId;
	}

	public SubDeviceId getZAxisDeviceId() {
		return zAxisDeviceId;
	}
}
