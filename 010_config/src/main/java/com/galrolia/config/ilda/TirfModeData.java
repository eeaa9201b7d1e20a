/*
 * Reads the TIRF mode. The superclass first takes the activation values and the timing
 * sub-devices. This constructor then takes the angle, mode and penetration-depth ids and the
 * optional discriminant list.
 */
package com.galrolia.config.ilda;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TIRF mode: the scanner draws a ring whose angle, mode arc and penetration depth come from three
 * sub-devices; the calibration discriminants select the TIRF calibration in use.
 */
public class TirfModeData extends IldaModeData {

	private final SubDeviceId tirfAngleDeviceId;
	private final SubDeviceId tirfModeDeviceId;
	private final SubDeviceId penetrationDepthDeviceId;
	private final List<SubDeviceId> calibrationDiscriminants;

	public TirfModeData(JSONObject json) throws JSONException {
		super(json);
		// The three ids are read with getJSONObject, so each key is required and a missing one
		// throws JSONException. The ids read by the superclass are optional by contrast.
		this.tirfAngleDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("TirfAngleDeviceId"));
		this.tirfModeDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("TirfModeDeviceId"));
		this.penetrationDepthDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("PenetrationDepthDeviceId"));
		// CalibrationDiscriminants is the only optional key read here, through optJSONArray.
		this.calibrationDiscriminants = JsonConvertible.getList(json.optJSONArray("CalibrationDiscriminants"), ConfigJsonConverter::createSubDeviceId);
	}

	public SubDeviceId getTirfAngleDeviceId() {
		return tirfAngleDeviceId;
	}

	public SubDeviceId getTirfModeDeviceId() {
		return tirfModeDeviceId;
	}

	public SubDeviceId getPenetrationDepthDeviceId() {
		return penetrationDepthDeviceId;
	}

	public List<SubDeviceId> getCalibrationDiscriminants() {
		return calibrationDiscriminants;
	}
}
