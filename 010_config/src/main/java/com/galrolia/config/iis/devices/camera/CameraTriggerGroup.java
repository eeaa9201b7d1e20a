/*
 * Parses the fields shared by every camera trigger group, and create picks the concrete subclass,
 * which adds its own ids after calling this constructor.
 */
package com.galrolia.config.iis.devices.camera;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cameras triggered together while the device values match the active status (all of them when it
 * is empty). "TriggerType" picks the subclass.
 */
public abstract class CameraTriggerGroup {

	private final CameraTriggerType triggerType;
	private final List<String> cameras;
	private final Status activeStatus;

	protected CameraTriggerGroup(JSONObject json) throws JSONException {
		this.triggerType = json.getEnum(CameraTriggerType.class, "TriggerType");
		this.cameras = JsonConvertible.getStringList(json.getJSONArray("Cameras"));
		JSONObject status = json.optJSONObject("ActiveStatus");
		try {
			// A missing "ActiveStatus" becomes a fresh Status instead of null. A GalroliaException
			// from parsing is rethrown as JSONException with the same message and cause, so
			// callers handle a single exception type.
			this.activeStatus = status == null ? new Status() : ConfigJsonConverter.createStatus(status);
		} catch (GalroliaException e) {
			throw new JSONException("Invalid ActiveStatus: " + e.getMessage(), e);
		}
	}

	public static CameraTriggerGroup create(JSONObject json) throws JSONException {
		// The switch has no default, so adding a CameraTriggerType constant stops this from
		// compiling until a case is added. "TriggerType" is read here and read again in the
		// constructor.
		return switch (json.getEnum(CameraTriggerType.class, "TriggerType")) {
			case GALROLIA -> new GalroliaTriggerData(json);
		};
	}

	public CameraTriggerType getTriggerType() {
		return triggerType;
	}

	public List<String> getCameras() {
		return cameras;
	}

	public Status getActiveStatus() {
		return activeStatus;
	}
}
