package basicElement.mda.summary;

import basicElement.device.AllDevices;
import basicElement.imageTreatment.ScaleAndLut;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.consumer.RunnableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.beans.property.StringProperty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.NameableParameter;

/**
 * A channel preset: named device values, with an optional LUT, optional LUTs per camera and an
 * optional camera selection. Saved in channel files (.cbc), camera presets and projects.
 *
 * JSON: the keys of PresetDevice, plus "Lut", "CameraLuts" (array of {"Camera", "Lut"}),
 * "Cameras" and "CamerasIncluded". Missing keys give no LUT and no camera.
 */
public class PresetChannel extends PresetDevice<PresetChannel> implements NameableParameter {

	private static final String LUT = "Lut";
	private static final String CAMERA_LUTS = "CameraLuts";
	private static final String CAMERA = "Camera";
	private static final String CAMERAS = "Cameras";
	private static final String CAMERAS_INCLUDED = "CamerasIncluded";

	private ScaleAndLut lut;
	private final Map<String, ScaleAndLut> cameraLuts = new LinkedHashMap<>();
	private final List<String> cameras = new ArrayList<>();
	private boolean camerasIncluded = false;

	/**
	 * Run after each change; never copied nor saved.
	 */
	private final RunnableList listeners = new RunnableList();

	public PresetChannel(String name) {
		super(name);
	}

	public PresetChannel(String name, Map<SubDeviceId, ChannelElement> allElements) {
		super(name, allElements);
	}

	/**
	 * The LUT is kept, not copied.
	 */
	public PresetChannel(String name, Map<SubDeviceId, ChannelElement> allElements, ScaleAndLut lut) {
		super(name, allElements);
		this.lut = lut;
	}

	/**
	 * The current values of these devices, all used. Ids without an available device are left
	 * out.
	 */
	public PresetChannel(String name, Collection<SubDeviceId> ids) {
		// false reads no hardware, so the values are the devices' last known ones. The elements of
		// the temporary preset are copied into this one.
		super(name, createFilteredPreset(name, false, ids).getAllElements());
	}

	/**
	 * One used element per parameter; a parameter without value gives an element without value.
	 * The status tags are not kept.
	 */
	public PresetChannel(Status status) throws GalroliaException {
		super("");
		for (StatusParam param : status.getParamList()) {
			// The parameter is kept even without a value, so the preset lists every sub-device of
			// the status.
			Object value = param.hasValue() ? param.getValue() : null;
			// No listener can run here, because none has been added yet.
			super.put(new ChannelElement(param.getSubDeviceId(), value, true));
		}
	}

	/**
	 * Deep copy: the LUTs are copied too, the listeners are not.
	 */
	public PresetChannel(PresetChannel preset) {
		super(preset);
		this.lut = preset.lut == null ? null : new ScaleAndLut(preset.lut);
		for (Map.Entry<String, ScaleAndLut> entry : preset.cameraLuts.entrySet()) {
			this.cameraLuts.put(entry.getKey(), new ScaleAndLut(entry.getValue()));
		}
		this.cameras.addAll(preset.cameras);
		this.camerasIncluded = preset.camerasIncluded;
	}

	public PresetChannel(JSONObject json) throws JSONException {
		super(json);
		// optJSONObject gives null for a missing or non-object key, which leaves no LUT.
		JSONObject lutJson = json.optJSONObject(LUT);
		if (lutJson != null) {
			this.lut = new ScaleAndLut(lutJson);
		}
		JSONArray cameraLutsJson = json.optJSONArray(CAMERA_LUTS);
		if (cameraLutsJson != null) {
			for (int i = 0; i < cameraLutsJson.length(); i++) {
				// Each entry needs both "Camera" and "Lut", else JSONException is thrown. A
				// repeated camera keeps its last LUT.
				JSONObject cameraLut = cameraLutsJson.getJSONObject(i);
				this.cameraLuts.put(cameraLut.getString(CAMERA), new ScaleAndLut(cameraLut.getJSONObject(LUT)));
			}
		}
		JSONArray camerasJson = json.optJSONArray(CAMERAS);
		if (camerasJson != null) {
			for (int i = 0; i < camerasJson.length(); i++) {
				this.cameras.add(camerasJson.getString(i));
			}
		}
		// When the key is absent, the stored cameras do not apply.
		this.camerasIncluded = json.optBoolean(CAMERAS_INCLUDED, false);
	}

	/**
	 * A preset holding, for each id, the element of source when it has one, else the current
	 * value of the device (read again from the hardware first when updateDevices is true). Ids
	 * with neither are left out.
	 */
	public static PresetChannel createFilteredPreset(String name, boolean updateDevices, Collection<SubDeviceId> ids, PresetChannel source) {
		PresetChannel preset = new PresetChannel(name);
		for (SubDeviceId id : ids) {
			// Null ids are skipped rather than looked up.
			if (id == null) {
				continue;
			}
			ChannelElement elem = source != null ? source.get(id) : null;
			// An element of source wins over the device, even when that element is unused or has
			// no value.
			if (elem == null) {
				Device device = AllDevices.getDevice(id);
				if (device != null) {
					if (updateDevices) {
						try {
							// A failed refresh is only printed, and the device's last known value
							// is still used.
							device.updateValueSync();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					elem = new ChannelElement(id, device.getValue(), true);
				}
			}
			if (elem != null) {
				// A repeated id replaces the element put before it but keeps that element's first
				// position.
				preset.put(elem);
			}
		}
		return preset;
	}

	public static PresetChannel createFilteredPreset(String name, boolean updateDevices, Collection<SubDeviceId> ids) {
		return createFilteredPreset(name, updateDevices, ids, null);
	}

	/**
	 * The current values of these devices, read again from the hardware first.
	 */
	public static PresetChannel createFilteredPreset(String name, Collection<SubDeviceId> ids) {
		return createFilteredPreset(name, true, ids, null);
	}

	@Override
	public JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		if (lut != null) {
			json.put(LUT, lut.toJson());
		}
		if (!cameraLuts.isEmpty()) {
			JSONArray cameraLutsJson = new JSONArray();
			for (Map.Entry<String, ScaleAndLut> entry : cameraLuts.entrySet()) {
				JSONObject cameraLut = new JSONObject();
				cameraLut.put(CAMERA, entry.getKey());
				cameraLut.put(LUT, entry.getValue().toJson());
				cameraLutsJson.put(cameraLut);
			}
			json.put(CAMERA_LUTS, cameraLutsJson);
		}
		// Always written, even when empty, unlike "Lut" and "CameraLuts", which are left out when
		// empty.
		json.put(CAMERAS, new JSONArray(cameras));
		json.put(CAMERAS_INCLUDED, camerasIncluded);
		return json;
	}

	@Override
	public StringProperty nameProperty() {
		// Made public here. Binding it still makes setName and set fail.
		return super.nameProperty();
	}

	@Override
	protected void onChanged() {
		listeners.run();
	}

	public void addListener(Runnable listener) {
		listeners.add(listener);
	}

	public void removeListener(Runnable listener) {
		listeners.remove(listener);
	}

	/**
	 * Null when the preset holds no LUT.
	 */
	public ScaleAndLut getLut() {
		return lut;
	}

	public void setLut(ScaleAndLut lut) {
		this.lut = lut;
		onChanged();
	}

	/**
	 * Null when the preset holds no LUT for this camera.
	 */
	public ScaleAndLut getLut(String camera) {
		return cameraLuts.get(camera);
	}

	/**
	 * A null LUT removes the one of the camera.
	 */
	public void setLut(String camera, ScaleAndLut lut) {
		if (lut == null) {
			cameraLuts.remove(camera);
		} else {
			cameraLuts.put(camera, lut);
		}
		onChanged();
	}

	/**
	 * The camera names stored with the preset; they apply only when areCamerasIncluded.
	 */
	public List<String> getCameras() {
		return Collections.unmodifiableList(cameras);
	}

	public void setCameras(Collection<String> cameras) {
		this.cameras.clear();
		// Null clears the cameras, the same as an empty collection.
		if (cameras != null) {
			this.cameras.addAll(cameras);
		}
		onChanged();
	}

	public boolean areCamerasIncluded() {
		return camerasIncluded;
	}

	public void setCamerasIncluded(boolean camerasIncluded) {
		this.camerasIncluded = camerasIncluded;
		onChanged();
	}

	/**
	 * Takes everything but the listeners from the preset (LUTs are shared, not copied), then runs
	 * the listeners once.
	 */
	@Override
	public void set(PresetChannel preset) {
		this.lut = preset.lut;
		this.cameraLuts.clear();
		this.cameraLuts.putAll(preset.cameraLuts);
		this.cameras.clear();
		this.cameras.addAll(preset.cameras);
		this.camerasIncluded = preset.camerasIncluded;
		// Called last because it runs the listeners once: they then see the new LUTs and cameras
		// along with the new name and elements.
		super.set(preset);
	}

	@Override
	public PresetChannel clone() {
		return new PresetChannel(this);
	}

	/**
	 * Equal name, elements, LUTs and cameras; presets serve as map keys (focus maps, calibrations).
	 */
	@Override
	public int hashCode() {
		// Every field hashed here can change. A preset changed while it is a map key is no longer
		// found.
		return Objects.hash(getName(), getAllElements(), lut, cameraLuts, cameras, camerasIncluded);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses getClass, so a subclass instance never equals a PresetChannel.
		if (obj == null || getClass() != obj.getClass())
			return false;
		PresetChannel other = (PresetChannel) obj;
		return Objects.equals(getName(), other.getName()) && getAllElements().equals(other.getAllElements()) && Objects.equals(lut, other.lut)
				&& cameraLuts.equals(other.cameraLuts) && cameras.equals(other.cameras) && camerasIncluded == other.camerasIncluded;
	}

	@Override
	public String toString() {
		return getName();
	}
}
