/*
 * Created by LayoutParameterData.create for Type SUB_DEVICE; the SubDeviceId node is required, so
 * getJSONObject throws a JSONException when it is missing.
 */
package com.galrolia.config.iis.layout;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The field of one sub-device.
 */
public class SubDeviceLayoutParameterData extends LayoutParameterData {

	private final SubDeviceId subDeviceId;

	public SubDeviceLayoutParameterData(JSONObject json) throws JSONException {
		this.subDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("SubDeviceId"));
	}

	public SubDeviceId getSubDeviceId() {
		return subDeviceId;
	}
}
