/*
 * Describes one extra acquisition dimension: an optional stage name, the device ids it uses, a
 * display type and a name. It converts to and from a JSON object under the keys StageName,
 * SubDeviceIds, DisplayType and Name. MdaExtraDimensionParams depends on these keys to serialize
 * its list.
 */
package basicElement.displaySettings;

import basicElement.mda.summary.ExtraDimensionType;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is not Serializable; MdaExtraDimensionParams, which is, serializes a list of these
 * objects through their JSON form.
 */
public class ExtraDimensionSettings {

	private String stageName;
	private List<SubDeviceId> deviceIds;
	private ExtraDimensionType displayType;
	private String name;

	public ExtraDimensionSettings(String stageName, List<SubDeviceId> deviceIds, ExtraDimensionType displayType,
			String name) {
		super();
		this.stageName = stageName;
		// The list is kept as given and returned as is by getDeviceIds, so it is shared with the
		// caller.
		this.deviceIds = deviceIds;
		this.displayType = displayType;
		this.name = name;
	}

	/**
	 * A missing "StageName" leaves stageName null; a missing "SubDeviceIds" array is handed to
	 * getList as null.
	 */
	public ExtraDimensionSettings(JSONObject json) throws JSONException {
		super();

		this.stageName = json.optString("StageName", null);
		this.deviceIds = JsonConvertible.getList(json.optJSONArray("SubDeviceIds"), ConfigJsonConverter::createSubDeviceId);
		
		// DisplayType and Name are required: a missing key throws JSONException, and an unknown
		// type name makes valueOf throw IllegalArgumentException.
		this.displayType = ExtraDimensionType.valueOf(json.getString("DisplayType"));
		this.name = json.getString("Name");

	}

	public JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// A null stageName is not stored, because JSONObject.put with a null value removes the
		// key; the reading constructor then finds it missing and restores null.
		json.put("StageName", stageName);
		json.put("SubDeviceIds", JsonConvertible
				.toJsonArray(deviceIds, id -> ConfigJsonConverter.toJson(id)));
		json.put("Name", name);
		json.put("DisplayType", displayType);
		return json;
	}

	public List<SubDeviceId> getDeviceIds() {
		return deviceIds;
	}

	public ExtraDimensionType getDisplayType() {
		return displayType;
	}

	public String getName() {
		return name;
	}

	public String getStageName() {
		return stageName;
	}

}
