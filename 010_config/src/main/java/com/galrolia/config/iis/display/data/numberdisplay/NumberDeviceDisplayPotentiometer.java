/*
 * Selected by the POTENTIOMETER display type, it reads two optional sub-device references that tie
 * the potentiometer's shape to other number devices, and it routes visitors to visitPotentiometer.
 */
package com.galrolia.config.iis.display.data.numberdisplay;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Potentiometer field; two other number devices (optional) give its radius, in percent, and the
 * length of its arc.
 */
public class NumberDeviceDisplayPotentiometer extends NumberDeviceDisplay {

	private final SubDeviceId radiusPercentDeviceId;
	private final SubDeviceId angleLengthDeviceId;

	public NumberDeviceDisplayPotentiometer(JSONObject json) throws JSONException {
		// Both keys are read with optJSONObject, so an absent key passes null to createSubDeviceId
		// instead of throwing as getJSONObject would.
		this.radiusPercentDeviceId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("RadiusPercentDeviceId"));
		this.angleLengthDeviceId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("AngleLengthDeviceId"));
	}

	@Override
	public <T> T visit(NumberDeviceDisplayVisitor<T> visitor) {
		return visitor.visitPotentiometer(this);
	}

	public SubDeviceId getRadiusPercentDeviceId() {
		return radiusPercentDeviceId;
	}

	public SubDeviceId getAngleLengthDeviceId() {
		return angleLengthDeviceId;
	}
}
