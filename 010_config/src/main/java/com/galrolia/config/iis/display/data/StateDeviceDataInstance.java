package com.galrolia.config.iis.display.data;

import com.galrolia.nbo.NBOBaseClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One state: the value the driver uses, the name shown for it and its metadata (an objective's
 * for instance; null when none). JSON form: {"ValueId", "DisplayName"}, the name defaulting to the
 * value.
 */
public class StateDeviceDataInstance {

	private final String valueId;
	private final String displayName;
	private final NBOBaseClass metadatas;

	public StateDeviceDataInstance(String valueId, String displayName, NBOBaseClass metadatas) {
		this.valueId = valueId;
		this.displayName = displayName;
		this.metadatas = metadatas;
	}

	public StateDeviceDataInstance(JSONObject json) throws JSONException {
		// Arguments run left to right, so a missing ValueId throws before DisplayName is looked
		// at. Metadata is always null from JSON. {"ValueId": "A"} gives the display name "A".
		this(json.getString("ValueId"), json.optString("DisplayName", json.getString("ValueId")), null);
	}

	public String getValueId() {
		return valueId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public NBOBaseClass getMetadatas() {
		return metadatas;
	}
}
