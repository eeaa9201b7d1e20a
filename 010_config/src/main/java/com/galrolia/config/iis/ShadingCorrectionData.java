/*
 * Holds the shading-correction discriminant sub-devices parsed from one JSON object.
 */
package com.galrolia.config.iis;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shading correction: the devices whose values select the correction in use.
 */
public class ShadingCorrectionData {

	private final List<SubDeviceId> discriminants;

	ShadingCorrectionData(JSONObject json) throws JSONException {
		// optJSONArray gives null for a missing or non-array "Discriminants", so that case reaches
		// getList as null instead of failing here.
		this.discriminants = JsonConvertible.getList(json.optJSONArray("Discriminants"), ConfigJsonConverter::createSubDeviceId);
	}

	public List<SubDeviceId> getDiscriminants() {
		return discriminants;
	}
}
