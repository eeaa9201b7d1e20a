package com.galrolia.config.ilda;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * FRAP mode: bleaching of the user's ROIs. The fire-preview sub-device shows where the laser would
 * fire; the calibration discriminants select the scanner calibration in use.
 */
public class FrapModeData extends IldaModeData {

	private final SubDeviceId firePreviewId;
	private final List<SubDeviceId> calibrationDiscriminants;

	public FrapModeData(JSONObject json) throws JSONException {
		super(json);
		// Optional: createSubDeviceId returns null for a missing node, so getFirePreviewId may
		// return null.
		this.firePreviewId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("FirePreviewId"));
		// Optional, like the fire preview; only the common mode keys come from IldaModeData.
		this.calibrationDiscriminants = JsonConvertible.getList(json.optJSONArray("CalibrationDiscriminants"), ConfigJsonConverter::createSubDeviceId);
	}

	public SubDeviceId getFirePreviewId() {
		return firePreviewId;
	}

	public List<SubDeviceId> getCalibrationDiscriminants() {
		return calibrationDiscriminants;
	}
}
