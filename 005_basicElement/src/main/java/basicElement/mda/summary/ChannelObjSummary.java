/*
 * Holds one acquisition channel's settings on top of a preset channel: the cameras, which camera
 * is main, exposure, z-series and z-offset flags, shutter mode, time filter and free-form
 * metadata. The JSON constructor and toJson convert to and from the same keys, and toJson always
 * writes the camera names as an array. getStatus adds the main camera's trigger, snap and exposure
 * parameters to the preset status and caches the result. Only setExposure and setCameraList clear
 * that cache. Equality rests on the channel name and the main camera.
 */
package basicElement.mda.summary;

import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.imageTreatment.ScaleAndLut;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.json.JsonGetter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.displaySettings.OtherSettings;

public class ChannelObjSummary extends PresetChanSummary{
 
	private static final String CAMERA_PRESET = "CameraPreset";
	/**
	 * Text shown in toString for an element whose device is not found.
	 */
	private static final String NULL_DEVICE_NAME = "null";
	boolean zSeries;
	/**
	 * Index 0 of this list is used as the main camera unless mainCameraIndex says otherwise.
	 */
	List<String> cameraList = new ArrayList<>();
	int mainCameraIndex = 0;
	double exposure;
	double zOffset;
	boolean shutterActive;
	ChannelTimeFilterType chanTimeFilterType = ChannelTimeFilterType.ALL;
	int chanTimeFilterInterval = 1;
	
	private Map<String, Object> metadata = new HashMap<>();
	/**
	 * Built on the first getStatus call and then returned as the same object until a setter clears
	 * it.
	 */
	private Status cachedEffectiveStatus = null;
	
	/**
	 * Uses the ALL time filter with an interval of 1.
	 */
	public ChannelObjSummary(boolean zSeries, List<String> cameraList, int mainCameraIndex, double exposure, boolean shutterActive, double zOffset, 
			PresetChannel presetChannel, List<ChannelElement> extraDeviceParams) {
		this(zSeries, cameraList, mainCameraIndex, exposure, shutterActive, zOffset, presetChannel, ChannelTimeFilterType.ALL, 1, extraDeviceParams);
	}
	
	public ChannelObjSummary(boolean zSeries, List<String> cameraList, int mainCameraIndex, double exposure, boolean shutterActive, double zOffset, 
			PresetChannel presetChannel, ChannelTimeFilterType chanTimeFilterType, int chanTimeFilterInterval, List<ChannelElement> extraDeviceParams) {
		super(presetChannel, extraDeviceParams);
		this.zSeries = zSeries;
		this.cameraList = cameraList;
		this.mainCameraIndex = mainCameraIndex;
		this.exposure = exposure;
		this.shutterActive = shutterActive;
		this.zOffset = zOffset;
		this.chanTimeFilterType = chanTimeFilterType;
		this.chanTimeFilterInterval = chanTimeFilterInterval;
	}
	
	public ChannelObjSummary(ChannelObjSummary chan) {
		// The base preset channel is duplicated, but the camera list is shared by reference with
		// the source; the metadata map gets its own entries.
		super(chan.getBasePresetChannel() == null ? null : new PresetChannel(chan.getBasePresetChannel()), chan.getExtraDeviceParams());
		this.zSeries = chan.zSeries;
		this.cameraList = chan.cameraList;
		this.mainCameraIndex = chan.mainCameraIndex;
		this.exposure = chan.exposure;
		this.shutterActive = chan.shutterActive; 
		this.zOffset = chan.zOffset;
		this.chanTimeFilterType = chan.chanTimeFilterType;
		this.chanTimeFilterInterval = chan.chanTimeFilterInterval;
		metadata.putAll(chan.metadata);
	}
	
	public ChannelObjSummary(JSONObject chan) throws JSONException{
		super(chan);

		// Accepts either a single camera name or an array of names; any other type leaves the list
		// empty.
		Object cameraNameObj = chan.get("cameraName");
		if(cameraNameObj instanceof String) {
			cameraList.add((String) cameraNameObj);
		}
		else if(cameraNameObj instanceof JSONArray) {
			JSONArray jsonArray = (JSONArray) cameraNameObj;
			for(int i = 0; i < jsonArray.length(); i++) {
				cameraList.add(jsonArray.getString(i));
			}
		}
		
		
		// A missing ShutterActive reads as true.
		shutterActive = JsonGetter.getBoolean(chan, "ShutterActive", true);
		
		// Without MainCameraIndex the first camera is the main one.
		if (chan.has("MainCameraIndex"))
			mainCameraIndex = chan.getInt("MainCameraIndex");
		// exposure and zSeries are required; JSONException is thrown if either is missing.
		exposure = chan.getDouble("exposure");
		// A missing zOffset reads as 0.
		zOffset = chan.optDouble("zOffset", 0);
		zSeries = chan.getBoolean("zSeries");
		try {
			// A missing, unknown or unreadable filter type falls back to ALL.
			chanTimeFilterType = JsonGetter.getEnum(ChannelTimeFilterType.class, chan, "ChanTimeFilterType");
			if (chanTimeFilterType == null)
				chanTimeFilterType = ChannelTimeFilterType.ALL;
		} catch (Exception e) {
			chanTimeFilterType = ChannelTimeFilterType.ALL;
		}
		// A missing interval reads as 0 here, unlike the default of 1 used by the shorter
		// constructor.
		chanTimeFilterInterval = chan.optInt("ChanTimeFilterInterval");
		
		// Camera preset properties are merged into the base preset channel after the parent
		// constructor has loaded it.
		if(chan.has(CAMERA_PRESET)) {
			for (ChannelElement prop : JsonConvertible.getList(chan.getJSONObject(CAMERA_PRESET).getJSONArray("Properties"), ChannelElement::new)) {
				getBasePresetChannel().put(prop);
			}
		}
		// Metadata is an array of Key/Value objects; a repeated key keeps the last value.
		JSONArray metadataJson = chan.optJSONArray("Metadata");
		if (metadataJson != null) {
			for (int i = 0; i < metadataJson.length(); i++) {
				JSONObject metadataEntryJson = metadataJson.getJSONObject(i);
				metadata.put(metadataEntryJson.getString("Key"), metadataEntryJson.get("Value"));
			}
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("zSeries", zSeries);
		// The name list is always written as an array, which the JSON constructor's array branch
		// reads back.
		json.put("cameraName", new JSONArray(cameraList));
		json.put("MainCameraIndex", mainCameraIndex);
		json.put("exposure", exposure);
		json.put("ShutterActive", shutterActive);
		json.put("zOffset", zOffset);
		json.put("ChanTimeFilterType", chanTimeFilterType);
		json.put("ChanTimeFilterInterval", chanTimeFilterInterval);
		JSONArray metadataJson = new JSONArray();
		for (Map.Entry<String, Object> entry : metadata.entrySet()) {
			JSONObject metadataEntryJson = new JSONObject();
			metadataEntryJson.put("Key", entry.getKey());
			metadataEntryJson.put("Value", entry.getValue());
			metadataJson.put(metadataEntryJson);
		}
		json.put("Metadata", metadataJson);
		return json;
	}

	public String getCameraName() {
		// Returns null when there is no list or the main index is past its end, e.g. an empty list
		// with index 0.
		if(cameraList != null && mainCameraIndex < cameraList.size()) {
			return cameraList.get(mainCameraIndex);
		}
		return null;
	}
	
	public List<String> getCameraList() {
		return cameraList;
	}
	
	/**
	 * Clears the status cache because the trigger and snap parameters depend on the main camera.
	 */
	public void setCameraList(List<String> cameraList, int mainCameraIndex) {
		this.cameraList = cameraList;
		this.mainCameraIndex = mainCameraIndex;
		cachedEffectiveStatus = null;
	}

	public double getExposure() {
		return exposure;
	}

	public boolean isZSeries() {
		return zSeries;
	}

	/**
	 * Built from the name only, since equals compares the name and, when both indices are in
	 * range, the main camera.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + Objects.hashCode(getName());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		return equalsTmp(obj);
	}

	private boolean equalsTmp(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ChannelObjSummary other = (ChannelObjSummary) obj;
		if (!Objects.equals(getName(), other.getName()))
			return false;
		// The camera is compared only when both indices are in range; e.g. a channel with no
		// cameras equals a same-named channel with any camera.
		if (mainCameraIndex < cameraList.size() && other.mainCameraIndex < other.cameraList.size() &&
				!Objects.equals(cameraList.get(mainCameraIndex), other.cameraList.get(other.mainCameraIndex)))
			return false;
		return true;
	}

	public void setExposure(double expo) {
		this.exposure = expo;
		// Clears the status cache, since exposure is written into the trigger and exposure
		// parameters.
		cachedEffectiveStatus = null;
	}

	public ScaleAndLut getLut() {
		return getBasePresetChannel().getLut(getCameraName());
	}
	
	/**
	 * A channel with the shutter off counts as time-lapse.
	 */
	public boolean isTimeLapse() {
		return !shutterActive;
	}

	public boolean isShutterActive() {
		return shutterActive;
	}

	public double getzOffset() {
		return zOffset;
	}

	@Override
	public String toString() {
		// Lists the main camera's exposure in the display time unit, then each effective preset
		// element.
		StringBuilder res = new StringBuilder(getName());
		UnitConverter timeUnit = OtherSettings.getTimeUnit();
		res.append("\r\n\t" + getCameraName() + " exposure : " + timeUnit.toDisplayValue(getExposure()) + timeUnit.getName());
		
		List<ChannelElement> values = new ArrayList<>(getEffectivePresetChannel().getAllElements().values());
		// Elements are sorted case-insensitively by device name so the text order is stable.
		values.sort((chan1, chan2) -> String.CASE_INSENSITIVE_ORDER.compare(getDeviceName(chan1.getId()), getDeviceName(chan2.getId())));
		for(ChannelElement chan : values) {
			Object jsonValue = chan.getValue(); 
			String valueString;
			// Boolean values print as On/Off; other values use their own toString.
			if(jsonValue instanceof Boolean) {
				if((Boolean) jsonValue) valueString = "On";
				else valueString = "Off";
			}
			else valueString = jsonValue.toString();
			res.append("\r\n\t" + getDeviceName(chan.getId()) + " : " + valueString);
		}
		return res.toString();
	}

	private static String getDeviceName(SubDeviceId id) {
		Device device = AllDevices.getDevice(id);
		return device == null ? NULL_DEVICE_NAME : device.getName();
	}
	
	@Override
	public Status getStatus() throws GalroliaException{
		// Builds the status once: the parent's status plus, if the main camera is known, its
		// trigger edge and level set to the exposure and, when it has a snap sub-device, snap set
		// to 0 and its exposure device set to the exposure.
		Status status = cachedEffectiveStatus;
		if (status == null) {
			status = super.getStatus();
			CameraDevice camera = AllDevices.getCamera(getCameraName());
			if (camera != null) {
				SubDeviceId triggerEdgeDeviceId = camera.getTriggerEdgeSubDeviceId();
				SubDeviceId triggerLevelDeviceId = camera.getTriggerLevelSubDeviceId();
				if (triggerEdgeDeviceId != null) {
					status.addParam(triggerEdgeDeviceId, exposure);
				}
				if (triggerLevelDeviceId != null) {
					status.addParam(triggerLevelDeviceId, exposure);
				}
				SubDeviceId snapDeviceId = camera.getSnapSubDeviceId();
				if (snapDeviceId != null) {
					status.addParam(snapDeviceId, 0);
					Device exposureDevice = camera.getExposureDevice();
					if (exposureDevice != null) {
						status.addParam(exposureDevice.getIdentifier(), exposure);
					}
				}
			}
			// The cached object itself is returned later, so changes a caller makes to it persist
			// in the cache.
			cachedEffectiveStatus = status;
		}
		return status;
	}

	public PresetChannel getCameraPreset() {
		return null;
	}

	public ChannelTimeFilterType getChanTimeFilterType() {
		return chanTimeFilterType;
	}

	public int getChanTimeFilterInterval() {
		return chanTimeFilterInterval;
	}

	public Map<String, Object> getMetadata() {
		return metadata;
	}
}
