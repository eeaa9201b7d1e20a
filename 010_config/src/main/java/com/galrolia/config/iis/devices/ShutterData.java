package com.galrolia.config.iis.devices;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sub-device acting as a shutter: the value that closes it and whether it opens only while
 * imaging (it is then closed the rest of the time).
 */
public class ShutterData {

	private final SubDeviceId shutterDeviceId;
	private final Object closeValue;
	private final boolean updateOnlyWhenImaging;

	public ShutterData(JSONObject json) throws JSONException {
		this.shutterDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("ShutterDeviceId"));
		// CloseValue is required and may be any JSON type; get throws JSONException when it is
		// absent.
		this.closeValue = ConfigJsonConverter.createValue(json.get("CloseValue"));
		// False when absent or not a boolean.
		this.updateOnlyWhenImaging = json.optBoolean("UpdateOnlyWhenImaging");
	}

	public SubDeviceId getShutterDeviceId() {
		return shutterDeviceId;
	}

	public Object getCloseValue() {
		return closeValue;
	}

	public boolean isUpdateOnlyWhenImaging() {
		return updateOnlyWhenImaging;
	}
}
