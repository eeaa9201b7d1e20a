package com.galrolia.config.ilda;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What every ILDA scanner mode has: the device values that switch it on (all of them must match;
 * an empty list always matches) and the sub-devices of its scan point distance and pulse time.
 */
public abstract class IldaModeData {

	private final List<ChannelElement> activeModeChannel;
	private final SubDeviceId interpointDistanceId;
	private final SubDeviceId pulseTimeId;

	protected IldaModeData(JSONObject json) throws JSONException {
		// Entries keep file order; all must match for the mode to be active.
		this.activeModeChannel = JsonConvertible.getList(json.optJSONArray("ActiveModeChannel"), ChannelElement::new);
		// Both ids are optional: createSubDeviceId returns null for a missing node, so these
		// getters may return null and callers must check.
		this.interpointDistanceId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("InterpointDistanceId"));
		this.pulseTimeId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("PulseTimeId"));
	}

	public List<ChannelElement> getActiveModeChannel() {
		return activeModeChannel;
	}

	public SubDeviceId getInterpointDistanceId() {
		return interpointDistanceId;
	}

	public SubDeviceId getPulseTimeId() {
		return pulseTimeId;
	}
}
