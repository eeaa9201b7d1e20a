package com.galrolia.config.iis.display;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sub-devices shown together in one field group when the interface file has no explicit layout.
 */
public class DeviceDisplayerGroup {

	private final List<SubDeviceId> deviceIds;

	public DeviceDisplayerGroup(JSONObject json) throws JSONException {
		// DeviceIds is required: getJSONArray throws JSONException when the key is missing, unlike
		// the optional lists read with optJSONArray elsewhere.
		this.deviceIds = JsonConvertible.getList(json.getJSONArray("DeviceIds"), ConfigJsonConverter::createSubDeviceId);
	}

	public List<SubDeviceId> getDeviceIds() {
		return deviceIds;
	}
}
