/*
 * Parses the SPARQ section of the JSON into three final fields: two required sub-device ids and an
 * optional list.
 */
package com.galrolia.config.iis;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Speckle (SPARQ) imaging: the sub-devices of the speckle mode and of the target thickness, and
 * the devices whose change restarts the speckle live.
 */
public class SparqData {

	private final SubDeviceId speckleModeDeviceId;
	private final SubDeviceId targetThicknessDeviceId;
	private final List<SubDeviceId> liveDiscriminantDeviceIds;

	SparqData(JSONObject json) throws JSONException {
		// getJSONObject throws JSONException when the key is missing or is not an object. Both the
		// mode id and the thickness id are therefore required, and the whole section fails to load
		// without either one.
		this.speckleModeDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("SpeckleModeDeviceId"));
		this.targetThicknessDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("TargetThicknessDeviceId"));
		// Unlike the two ids above, a missing list is not an error here, because optJSONArray
		// passes null on to getList.
		this.liveDiscriminantDeviceIds = JsonConvertible.getList(json.optJSONArray("LiveDiscriminantDeviceIds"), ConfigJsonConverter::createSubDeviceId);
	}

	public SubDeviceId getSpeckleModeDeviceId() {
		return speckleModeDeviceId;
	}

	public SubDeviceId getTargetThicknessDeviceId() {
		return targetThicknessDeviceId;
	}

	public List<SubDeviceId> getLiveDiscriminantDeviceIds() {
		return liveDiscriminantDeviceIds;
	}
}
