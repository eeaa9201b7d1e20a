/*
 * Pairs a base preset channel with extra per-device channel elements keyed by device id. An
 * effective map puts the base elements first, and any extra element with the same id replaces
 * them. That map feeds the effective preset channel and the Status of used elements. Single-device
 * lookups look at the extras first and fall back to the base preset.
 */
package basicElement.mda.summary;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresetChanSummary {
	private static final String	EXTRA_CAMERA_PARAMETERS	= "ExtraCameraParameter";
	private PresetChannel presetChannel;
	private Map<SubDeviceId, ChannelElement>	extraDeviceParams	= new HashMap<>();

	/**
	 * A null collection leaves no extras, and when two elements share an id the later one is kept.
	 */
	public PresetChanSummary(PresetChannel presetChannel, Collection<ChannelElement> extraDeviceParams) {
		this.presetChannel = presetChannel;
		if (extraDeviceParams != null) {
			for (ChannelElement extra : extraDeviceParams) {
				this.extraDeviceParams.put(extra.getId(), extra);
			}
		}
	}

	public PresetChanSummary(JSONObject chan) throws JSONException {
		if (chan.has("PresetChannel")) {
			presetChannel = new PresetChannel(chan.getJSONObject("PresetChannel"));
		}
		// Both the extra-parameter array and the camera-parameter array go into the same map, so a
		// camera entry replaces an extra with the same id.
		if (chan.has("ExtraParams")) {
			JSONArray jsonArray = chan.getJSONArray("ExtraParams");
			for (int i = 0; i < jsonArray.length(); i++) {
				ChannelElement channelElement = new ChannelElement(jsonArray.getJSONObject(i));
				extraDeviceParams.put(channelElement.getId(), channelElement);
			}
		}
		if(chan.has(EXTRA_CAMERA_PARAMETERS)) {
			JSONArray jsonArray = chan.getJSONArray(EXTRA_CAMERA_PARAMETERS);
			for (int i = 0; i < jsonArray.length(); i++) {
				ChannelElement cameraPropVal = new ChannelElement(jsonArray.getJSONObject(i));
				extraDeviceParams.put(cameraPropVal.getId(), cameraPropVal);
			}			
		}
	}

	public final PresetChannel getBasePresetChannel() {
		return presetChannel;
	}
	
	/**
	 * Returns null when there is no base preset; otherwise it builds a new channel with the same
	 * name and LUT but the merged elements.
	 */
	public PresetChannel getEffectivePresetChannel() {
		if(presetChannel != null) {
			return new PresetChannel(presetChannel.getName(), getEffectiveDeviceMap(), presetChannel.getLut());
		}
		return null;
	}

	public Collection<ChannelElement> getExtraDeviceParams() {
		return extraDeviceParams.values();
	}

	private Map<SubDeviceId, ChannelElement> getEffectiveDeviceMap() {
		Map<SubDeviceId, ChannelElement> res = new HashMap<>();
		if (presetChannel != null) {
			res.putAll(presetChannel.getAllElements());
		}
		if (extraDeviceParams != null) {
			// Extras go in after the base elements so that they win on shared ids.
			res.putAll(extraDeviceParams);
		}
		return res;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		if (presetChannel != null) {
			json.put("PresetChannel", presetChannel.toJson());
		}
		JSONArray extraDeviceParamsJson = new JSONArray();
		for (ChannelElement elem : extraDeviceParams.values()) {
			extraDeviceParamsJson.put(elem.toJson());
		}
		// Camera and extra parameters are all written under the single extra-parameter key.
		json.put("ExtraParams", extraDeviceParamsJson);
		return json;
	}

	@Override
	public String toString() {
		return getName();
	}

	public String getName() {
		return presetChannel == null ? null : presetChannel.getName();
	}

	public ChannelElement getChannelElements(Device device) {
		ChannelElement res = null;
		if(extraDeviceParams != null) {
			// Extras take priority; the base preset is consulted only when no extra exists for
			// that device.
			res = extraDeviceParams.get(device.getIdentifier());
		}
		if (res == null) {
			if(presetChannel != null) {			
				res = presetChannel.get(device.getIdentifier());
			}
		}
		return res;
	}

	public Status getStatus() throws GalroliaException {
		Status params = new Status();
		for (Map.Entry<SubDeviceId, ChannelElement> entry : getEffectiveDeviceMap().entrySet()) {
			// Only used elements are added, so unused presets or overrides leave their devices out
			// of the Status.
			if (entry.getValue().isUsed()) {
				params.addParam(entry.getKey(), entry.getValue().getValue());
			}
		}
		return params;
	}
}
