/*
 * Dimension in which each image is one preset channel, with the dimension also holding a list of
 * device ids and an optional index type. Each preset's elements become the Status applied for one
 * image, so the image count equals the number of presets. The JSON methods save and restore the
 * device ids, the presets and the index type.
 */
package basicElement.mda.summary;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.utils.fx.i18n.I18N;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MultiDeviceDimensionSummary extends DimensionSummary implements ExtraDimensionMultiDeviceSummary {

	private static final String			DEVICE_IDS		= "DeviceIds";
	private static final String			PRESETS			= "Presets";
	private static final String			INDEX_TYPE		= "IndexType";
	private List<SubDeviceId>			deviceIds;
	private IndexType					indexType;
	private List<PresetChannel>			presets = new ArrayList<>();

	/**
	 * Both no-argument and JSON construction start with an empty device list, because update
	 * appends to it.
	 */
	public MultiDeviceDimensionSummary() {
		deviceIds = new ArrayList<>();
	}

	public MultiDeviceDimensionSummary(String name, List<SubDeviceId> deviceIds, List<PresetChannel> presets, int index, boolean used) {
		super(name, index, used);
		// Keeps the caller's lists themselves, so later changes to them show up here.
		this.deviceIds = deviceIds;
		this.presets = presets;
	}

	public MultiDeviceDimensionSummary(JSONObject obj) throws JSONException {
		deviceIds = new ArrayList<>();
		update(obj);
	}

	@Override
	public ExtraDimensionType getDisplayType() {
		return ExtraDimensionType.MultiDeviceTableDimension;
	}

	@Override
	public void setIndexType(IndexType indexType) {
		this.indexType = indexType;
	}

	@Override
	public List<SubDeviceId> getDeviceIds() {
		return deviceIds;
	}

	@Override
	public IndexType getImageIndex() {
		return indexType;
	}

	@Override
	protected int getImageNumberImpl() {
		return getPresets().size();
	}

	@Override
	public String getIJName() {
		return "";
	}

	@Override
	public boolean isImageDimension() {
		return true;
	}

	@Override
	public List<DimensionDeviceParameterMap> getNextImageParams(ImageIndex imageIndex, BooleanSupplier interruptStatus) throws GalroliaException {
		List<DimensionDeviceParameterMap> res = new ArrayList<>();
		int index = 0;
		// Each preset adds all its elements, whether used or not, under consecutive image indexes
		// starting at 0.
		for (PresetChannel preset : getPresets()) {
			preset.getAllElements();
			Status status = new Status();
			for (Map.Entry<SubDeviceId, ChannelElement> entry : preset.getAllElements().entrySet()) {
				status.addParam(entry.getKey(), entry.getValue().getValue());
			}
			res.add(new DimensionDeviceParameterMap(index, status));
			index++;
		}
		return res;
	}

	@Override
	public String getDefaultName() {
		return I18N.get(786);
	}

	@Override
	public void update(JSONObject jsonObject) throws JSONException {
		super.update(jsonObject);
		// Adds parsed ids and presets to the current lists rather than replacing them.
		JSONArray deviceIdsJson = jsonObject.getJSONArray(DEVICE_IDS);
		for (int i = 0; i < deviceIdsJson.length(); i++) {
			deviceIds.add(ConfigJsonConverter.createSubDeviceId(deviceIdsJson.getJSONObject(i)));
		}
		JSONArray presetsJson = jsonObject.getJSONArray(PRESETS);
		for (int i = 0; i < presetsJson.length(); i++) {
			getPresets().add(new PresetChannel(presetsJson.getJSONObject(i)));
		}
		// The index type is optional in the input; when it is absent the current value is kept,
		// and an unknown name makes valueOf throw.
		if (jsonObject.has(INDEX_TYPE)) {
			indexType = IndexType.valueOf(jsonObject.getString(INDEX_TYPE));
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("DisplayType", getDisplayType());
		JSONArray devicesJson = new JSONArray();
		for (SubDeviceId id : deviceIds) {
			devicesJson.put(ConfigJsonConverter.toJson(id));
		}
		json.put(DEVICE_IDS, devicesJson);
		json.put("DisplayType", getDisplayType());
		JSONArray presetJson = new JSONArray();
		for (PresetChannel preset : getPresets()) {
			presetJson.put(preset.toJson());
		}
		json.put(PRESETS, presetJson);
		json.put(INDEX_TYPE, indexType);
		return json;
	}

	public List<PresetChannel> getPresets() {
		return presets;
	}
}
