package com.galrolia.config.iis.devices.camera;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trigger group driven by the controller box: the sub-devices sending edge and level triggers and
 * the one telling that the cameras are ready.
 */
public class GalroliaTriggerData extends CameraTriggerGroup {

	private final SubDeviceId triggerEdgeDeviceId;
	private final SubDeviceId triggerLevelDeviceId;
	private final SubDeviceId checkReadyDeviceId;

	public GalroliaTriggerData(JSONObject json) throws JSONException {
		super(json);
		// All three ids are optional: optJSONObject gives null for a missing key, and that null is
		// passed to createSubDeviceId as it is.
		this.triggerEdgeDeviceId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("TriggerEdgeDeviceId"));
		this.triggerLevelDeviceId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("TriggerLevelDeviceId"));
		this.checkReadyDeviceId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("CheckReadyDeviceId"));
	}

	public SubDeviceId getTriggerEdgeDeviceId() {
		return triggerEdgeDeviceId;
	}

	public SubDeviceId getTriggerLevelDeviceId() {
		return triggerLevelDeviceId;
	}

	public SubDeviceId getCheckReadyDeviceId() {
		return checkReadyDeviceId;
	}
}
