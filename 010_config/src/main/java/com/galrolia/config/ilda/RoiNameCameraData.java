package com.galrolia.config.ilda;

import com.galrolia.config.ilda.roi.RoiSubDevice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A configured ROI: its name, the camera it is drawn on and the sub-devices holding its shape.
 */
public class RoiNameCameraData {

	private final String roiName;
	private final String cameraName;
	private final RoiSubDevice roi;

	public RoiNameCameraData(JSONObject json) throws JSONException {
		this.roiName = json.getString("RoiName");
		// Null, not an empty string, when "CameraName" is absent.
		this.cameraName = json.optString("CameraName", null);
		// Required; an unknown shape throws from RoiSubDevice.create.
		this.roi = RoiSubDevice.create(json.getJSONObject("Roi"));
	}

	public String getRoiName() {
		return roiName;
	}

	public String getCameraName() {
		return cameraName;
	}

	public RoiSubDevice getRoi() {
		return roi;
	}
}
