package com.galrolia.config.iis;

import com.galrolia.config.iis.display.data.DeviceData;
import com.galrolia.utils.json.JsonConvertible;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings for the device api: the display data of the sub-devices ("DefaultDeviceParameters",
 * device nodes). A sub-device without one gets hidden display data derived from its driver limits.
 */
public class ApiParametersData {

	private final List<DeviceData> defaultDeviceParameters;

	ApiParametersData(JSONObject json) throws JSONException {
		// With no section, or no array in it, null is passed to getList.
		this.defaultDeviceParameters = JsonConvertible.getList(json == null ? null : json.optJSONArray("DefaultDeviceParameters"), DeviceData::create);
	}

	public Collection<DeviceData> getDefaultDeviceParameters() {
		return defaultDeviceParameters;
	}
}
