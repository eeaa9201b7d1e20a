/*
 * Stores, for each (channel name, camera name) pair, whether that channel is included in shading
 * correction, and converts the map to and from a JSON array of key/value objects. Both createKey
 * helpers build keys in the same channel-then-camera order, so keys made from channel summaries
 * and from JSON metadata match the stored ones.
 */
package view.postAcquisition.dataProcessor;

import basicElement.io.MMTags;
import basicElement.mda.summary.ChannelObjSummary;

import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.lang.Pair;

import java.util.Map;

import org.json.JSONObject;

public class ShadingCorrectionChannels{


	private static final String INCLUDED_CHANNEL_MAP = "IncludedChannelsMap";

	//key is the channel name and the camera name
	private Map<Pair<String, String>, Boolean> includedChannelsMap;

	public ShadingCorrectionChannels(Map<Pair<String, String>, Boolean> includedChannelsMap){
		this.includedChannelsMap = includedChannelsMap;
	}

	public ShadingCorrectionChannels(JSONObject json) {

		// The key is built channel first and camera second, matching toJson and createKey.
		// getString throws when either name is missing, and a missing "Included" reads as false.
		this.includedChannelsMap = JsonConvertible.getMap(json.optJSONArray(INCLUDED_CHANNEL_MAP), jsonKey -> {
			String cameraName = jsonKey.getString("CameraName");
			String channelName = jsonKey.getString("ChannelName");
			return new Pair<>(channelName, cameraName);
		},jsonVal -> jsonVal.optBoolean("Included"));		
	}

	public Map<Pair<String, String>, Boolean> getIncludedChannelsMap(){
		return includedChannelsMap;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();

		json.put(INCLUDED_CHANNEL_MAP, JsonConvertible.toJsonArray(includedChannelsMap,
				key->{
					JSONObject jsonKey = new JSONObject();
					jsonKey.put("ChannelName", key.getFirst());
					jsonKey.put("CameraName", key.getSecond());
					return jsonKey;
				}, 
				value->{
					JSONObject jsonVal = new JSONObject();
					jsonVal.put("Included", value);
					return jsonVal;
				}
				)
				);

		return json;}

	/**
	 * Builds a lookup key from a channel summary in the same order as the stored keys.
	 */
	public static final Pair<String, String> createKey(ChannelObjSummary chan) {
		return new Pair<>(chan.getName(), chan.getCameraName());
	}

	public static final Pair<String, String> createKey(JSONObject json){
		return new Pair<>(MMTags.getChannelName(json), MMTags.getCamera(json));
	}
}
