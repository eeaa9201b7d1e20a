package com.galrolia.config.iis.devices.camera;

import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A camera property and the values that are mandatory for (or incompatible with) a trigger
 * stream.
 */
public class CameraCompatibilityParams {

	private final String property;
	private final List<String> values;

	/**
	 * Both keys are required; a missing Property or Values throws JSONException.
	 */
	public CameraCompatibilityParams(JSONObject json) throws JSONException {
		this.property = json.getString("Property");
		this.values = JsonConvertible.getStringList(json.getJSONArray("Values"));
	}

	public String getProperty() {
		return property;
	}

	public List<String> getValues() {
		return values;
	}
}
