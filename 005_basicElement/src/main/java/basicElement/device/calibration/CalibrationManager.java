/*
 * Keeps one calibration value of type T per camera and channel key, and keeps that map in step
 * with a JSON calibration file and with change listeners. Keys come from createKey, which drops
 * the status properties that are not discriminant for the camera, so lookups and stores with the
 * same camera and channel meet on one entry. reloadCalibs fills the map from the file, and
 * setCalibration, removeCalibration and clearCalibration rewrite the file after each change.
 * Between startLocalModifications and commitLocalModifications or cancelLocalModifications, writes
 * to the file are held back and the previous map is kept for rollback.
 */
package basicElement.device.calibration;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.consumer.RunnableList;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.lang.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import main.application.Appli;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.StatusUtils;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;

public abstract class CalibrationManager<T> {

	private static final String STATIC_PARAMETERS = "StaticParameters";

	/**
	 * Optional; when set, it is written as the first element of the calibration file.
	 */
	private CalibrationStaticParameters staticParameters = null;
	
	private static final String UUID_JSON_KEY = "UUID";

	private static final String CALIBRATION_JSON_KEY = "Calibration";
	
	private static final String CAMERA_AND_CHANNEL_JSON_KEY = "CameraAndChannel";

	protected static final String CALIB_CHANNEL_NAME = "CalibChannelFiltered";

	/**
	 * Device properties that tell calibrations apart. Other properties of a status are ignored
	 * when building a key.
	 */
	private Set<SubDeviceId> calibDiscriminantDevices = new HashSet<>();

	private Map<CameraAndChannel, Pair<UUID, T>> calibrationMap = new HashMap<>();

	/**
	 * Copy of the map taken by startLocalModifications; while it is non-null, saveCalibs writes
	 * nothing.
	 */
	private Map<CameraAndChannel, Pair<UUID, T>> backup = null;

	private RunnableList listeners = new RunnableList();

	private boolean calibrating = false;
	
	/**
	 * True only while reloadCalibs runs, so that setCalibration neither saves nor notifies for
	 * each loaded entry.
	 */
	private boolean reloading = false;

	private final boolean cameraDependant;

	public CalibrationManager(Collection<SubDeviceId> discriminantDevices, boolean cameraDependant) {
		this.calibDiscriminantDevices.clear();
		this.calibDiscriminantDevices.addAll(discriminantDevices);
		this.cameraDependant = cameraDependant;
	}

	public abstract File getCalibFile();

	protected final void reloadCalibs() {
		// The map is emptied even when the file is absent, but listeners are only told when a file
		// exists.
		this.calibrationMap.clear();
		File calibFile = getCalibFile();
		if (calibFile.isFile()) {
			reloading = true;
			try {
				JSONArray allElemJson = new JSONArray(FileUtils.readFile(calibFile));
				// Each element is handled on its own; a bad element shows an error and the loop
				// goes on to the next one.
				for (int i = 0; i < allElemJson.length(); i++) {
					JSONObject json = allElemJson.getJSONObject(i);
					reloadCalibration(json);
				}
			} catch (Exception e) {
				e.printStackTrace();
				DisplayError.display(Appli.getStage(), I18N.get(119, e));
			}
			reloading = false;
			// Listeners run once, after the whole file is loaded.
			this.listeners.run();
		}
	}

	private void reloadCalibration(JSONObject json) {
		try {
			// An element holds either the static parameters or one calibration, never both.
			if(json.has(STATIC_PARAMETERS)) {
				loadStaticParameters(json.getJSONObject(STATIC_PARAMETERS));
			} else {
				CameraAndChannel camChan = new CameraAndChannel(json.getJSONObject(CAMERA_AND_CHANNEL_JSON_KEY));
				UUID uuid;
				if (json.has(UUID_JSON_KEY)) {
					uuid = UUID.fromString(json.getString(UUID_JSON_KEY));
				} else {
					// Elements without a UUID get a fresh random one, which is written back on the
					// next save.
					uuid = UUID.randomUUID();
				}
				T calib = parseJson(json.getJSONObject(CALIBRATION_JSON_KEY), uuid);
				// The stored camera name is turned back into a Camera and the key is rebuilt
				// through createKey, so it is filtered again with the current discriminant
				// devices.
				Camera camera = AllDevices.getCameraByRoiGroup(camChan.camera);
				setCalibration(camera, camChan.status, calib, uuid);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DisplayError.display(Appli.getStage(), I18N.get(118, this.getName(), e.getMessage()));
		}
	}

	public abstract String getName();

	protected abstract T parseJson(JSONObject json, UUID uuid) throws JSONException;
	
	protected abstract JSONObject toJson(T calib) throws JSONException;
	
	/**
	 * Hook called after a calibration is stored, outside reloading; does nothing by default.
	 */
	protected void saveExtra(T calib, UUID uuid) {
		
	}
	
	/**
	 * Hook called for a calibration that is replaced or removed; does nothing by default.
	 */
	protected void removeExtra(T calib, UUID uuid) {
		
	}

	public void saveCalibs() throws JSONException {
		// Nothing is written during local modifications; commitLocalModifications saves the map
		// once they end.
		if (this.backup == null) {
			JSONArray allCalibJson = new JSONArray();
			if(this.staticParameters != null) {
				JSONObject staticElem = new JSONObject();
				staticElem.put(STATIC_PARAMETERS, this.staticParameters.toJson());
				allCalibJson.put(staticElem);
			}
			for (Map.Entry<CameraAndChannel, Pair<UUID, T>> entry : this.calibrationMap.entrySet()) {
				JSONObject calibElem = new JSONObject();
				calibElem.put(CAMERA_AND_CHANNEL_JSON_KEY, entry.getKey().toJson());
				UUID uuid = entry.getValue().getFirst();
				T calib = entry.getValue().getSecond();
				calibElem.put(CALIBRATION_JSON_KEY, toJson(calib));
				calibElem.put(UUID_JSON_KEY, uuid);
				allCalibJson.put(calibElem);
			}
			// Written as a JSON array indented by 4 spaces, the same shape that reloadCalibs reads
			// back.
			FileUtils.saveFile(this.getCalibFile(), allCalibJson.toString(4));
		}
	}

	private static String getCameraName(Camera camera) {
		final String cameraName;
		if (camera == null) {
			cameraName = null;
		} else {
			cameraName = camera.getRoiGroup();
		}
		return cameraName;
	}

	public final void setCalibration(Camera camera, Status status, T calib) {
		setCalibration(camera, status, calib, UUID.randomUUID());
	}

	protected void setCalibration(Camera camera, Status status, T calib, UUID uuid) {
		CameraAndChannel camAndChan = createKey(camera, status);
		// put replaces any entry with the same filtered key, so storing twice for one camera and
		// channel keeps only the last value.
		Pair<UUID, T> previousPair = calibrationMap.put(camAndChan, new Pair<UUID, T>(uuid,calib));
		if (!reloading) {
			if(previousPair != null) {
				// The replaced calibration's removeExtra runs before the new one's saveExtra.
				removeExtra(previousPair.getSecond(), previousPair.getFirst());
			}
			try {
				saveExtra(calib, uuid);
				this.saveCalibs();
			} catch (Exception e) {
				DisplayError.display(Appli.getStage(), I18N.get(121, e.getMessage()));
				e.printStackTrace();
			}
			this.listeners.run();
		}
	}

	public void removeCalibration(CameraAndChannel camAndChan) {
		Pair<UUID,T> removed = this.calibrationMap.remove(camAndChan);
		if(removed != null) {
			try {
				removeExtra(removed.getSecond(), removed.getFirst());
				this.saveCalibs();
			} catch (Exception e) {
				DisplayError.display(Appli.getStage(), I18N.get(120, e.getMessage()));
				e.printStackTrace();
			}
		}
	}

	public void clearCalibration() {
		try {
			for(Pair<UUID, T> pair : this.calibrationMap.values()) {
				removeExtra(pair.getSecond(), pair.getFirst());
			}
			this.calibrationMap.clear();
			this.saveCalibs();
		} catch (Exception e) {
			DisplayError.display(Appli.getStage(), I18N.get(110, e.getMessage()));
			e.printStackTrace();
		}
		this.listeners.run();
	}

	/**
	 * gets calibration of the camera and status. por a camera, set camera to null;
	 * if you don't need channel calibration, you don't need to constructs a precise
	 * defaultCalib because the equals is not called on the default value
	 * 
	 * @param camera the camera. If null it will returns the parent indepedant calib
	 * @param status the status. If all status variable is not specified in
	 *               calibrationDicriminant, it will returns the parent indepedant
	 *               calib
	 * @return the calibration T or null (or defaultCalib) if not found
	 */
	public T getCalibration(Camera camera, Status status) {
		return this.getCalibration(camera, status, getDefaultCalib());
	}

	public Set<CameraAndChannel> getCalibratedChannels() {
		return Collections.unmodifiableSet(this.calibrationMap.keySet());
	}

	public Collection<Pair<CameraAndChannel, T>> getCalibratedEntries() {
		List<Pair<CameraAndChannel, T>> res = new ArrayList<>();
		for (Map.Entry<CameraAndChannel, Pair<UUID, T>> entry : this.calibrationMap.entrySet()) {
			res.add(new Pair<CameraAndChannel, T>(entry.getKey(), entry.getValue().getSecond()));
		}
		return res;
	}

	/**
	 * gets calibration of the camera and status. por a camera, set camera to null;
	 * if you don't need channel calibration, you don't need to constructs a precise
	 * defaultCalib because the equals is not called on the default value
	 * 
	 * @param camera       the camera. If null it will returns the parent indepedant
	 *                     calib
	 * @param status       the status. If all status variable is not specified in
	 *                     calibrationDicriminant, it will returns the parent
	 *                     indepedant calib
	 * @param defaultCalib the default value if no calibration are found
	 * @return the calibration T or defaultCalib if not found
	 */
	public T getCalibration(Camera camera, Status status, T defaultCalib) {
		// A null status is treated as an empty Status, so it reaches only calibrations whose
		// filtered status is also empty.
		if (status == null) {
			status = new Status();
		}
		CameraAndChannel camAndChan = createKey(camera, status);
		Pair<UUID, T> pair = this.calibrationMap.get(camAndChan);
		if (pair != null) {
			return pair.getSecond();
		}
		// With the one-argument overload this is getDefaultCalib(), which is null unless a
		// subclass overrides it.
		return defaultCalib;
	}

	public CameraAndChannel createKey(Camera camera, Status status) {
		return createKey(getCameraName(camera), status);
	}
	
	/**
	 * The key holds the camera name only when the manager is camera-dependent; otherwise every
	 * camera shares the same entry for a channel.
	 */
	public CameraAndChannel createKey(String cameraName, Status status) {
		Set<SubDeviceId> calibDiscriProp = new HashSet<>();
		// A discriminant property is kept when its device is not a camera, when no camera is
		// given, or when its device is the given camera. Properties of other cameras are left out.
		for (SubDeviceId id : this.calibDiscriminantDevices) {
			CameraDevice camera = AllDevices.getCamera(id.getDeviceId());
			// if we search the one for camera or we don't care about status channel
			if (camera == null || cameraName == null || cameraName.equals(id.getDeviceId())) {
				calibDiscriProp.add(id);
			}
		}
		Status filteredStatus;
		try {
			filteredStatus = StatusUtils.createFilteredStatus(false, calibDiscriProp, status);
		} catch (GalroliaException e) {
			// If filtering fails, the key falls back to an empty Status and does not throw.
			filteredStatus = new Status();
			e.printStackTrace();
		}
		return new CameraAndChannel(this.cameraDependant ? cameraName : null, filteredStatus);
	}

	/**
	 * Map key joining an optional camera name with a filtered Status; two keys are equal only when
	 * both parts are equal, null matching null.
	 */
	public static final class CameraAndChannel {

		private static final String STATUS_JSON_KEY = "Status";

		private static final String CHANNEL_JSON_KEY = "Channel";

		private static final String CAMERA_JSON_KEY = "Camera";

		private final String camera;
		private final Status status;

		public CameraAndChannel(String camera, Status status) {
			super();
			this.camera = camera;
			this.status = status;
		}

		/**
		 * Reads a key written by toJson. A "Status" object is read directly, a "Channel" object is
		 * converted through PresetChannel, and with neither the status is empty.
		 */
		public CameraAndChannel(JSONObject json) throws JSONException, GalroliaException {
			super();
			this.camera = json.optString(CAMERA_JSON_KEY);
			if (json.has(STATUS_JSON_KEY)) {
				this.status = ConfigJsonConverter.createStatus(json.getJSONObject(STATUS_JSON_KEY));
			} else if (json.has(CHANNEL_JSON_KEY)) {
				this.status = new PresetChannel(json.getJSONObject(CHANNEL_JSON_KEY)).generateStatus();
			} else {
				this.status = new Status();
			}
		}

		private JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put(CAMERA_JSON_KEY, this.camera);
			try {
				// A status that can't be converted is logged and left out of the JSON, so the
				// element is still saved without it.
				json.put(STATUS_JSON_KEY, ConfigJsonConverter.toJson(this.status));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return json;
		}

		public String getCamera() {
			return this.camera;
		}

		public Status getStatus() {
			return status;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((this.camera == null) ? 0 : this.camera.hashCode());
			result = prime * result + ((this.status == null) ? 0 : this.status.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			CameraAndChannel other = (CameraAndChannel) obj;
			if (this.camera == null) {
				if (other.camera != null)
					return false;
			} else if (!this.camera.equals(other.camera))
				return false;
			if (this.status == null) {
				if (other.status != null)
					return false;
			} else if (!this.status.equals(other.status))
				return false;
			return true;
		}

		@Override
		public String toString() {
			// Shows only the camera, so keys for different channels of one camera print the same.
			return "[" + this.camera + "]";
		}

	}

	protected T getDefaultCalib() {
		return null;
	}

	public Collection<T> getCalibrations() {
		// Returns a new list of the calibration values in the map's iteration order, without keys
		// or UUIDs.
		return this.calibrationMap.values().stream().map(Pair::getSecond).collect(Collectors.toList());
	}

	public void addListener(Runnable listener) {
		this.listeners.add(listener);
	}

	public void removeListener(Runnable listener) {
		this.listeners.remove(listener);
	}

	public Set<SubDeviceId> getCalibDiscriminantDevices() {
		return Collections.unmodifiableSet(calibDiscriminantDevices);
	}

	/**
	 * Only stored here; this class reads the flag nowhere else.
	 */
	public void setCalibrating(boolean b) {
		this.calibrating = b;
	}

	public boolean isCalibrating() {
		return calibrating;
	}

	public abstract Pair<CalibrationView<T>, CalibrationCtrl<T>> createViewAndCtrl();

	public boolean isCameraDependant() {
		return cameraDependant;
	}

	public void startLocalModifications() {
		// Copies the key-to-pair mappings, so later puts and removes on the live map leave this
		// backup unchanged.
		this.backup = new HashMap<>(this.calibrationMap);
	}

	public void cancelLocalModifications() {
		// Puts back the map saved by startLocalModifications. Calls made in between, including
		// saveExtra and removeExtra hooks, are not undone.
		this.calibrationMap = this.backup;
		this.backup = null;
		this.listeners.run();
	}

	public void commitLocalModifications() {
		// The backup is cleared first, so that saveCalibs actually writes the file.
		this.backup = null;
		try {
			this.saveCalibs();
		} catch (JSONException e) {
			// A save error here is only logged, and listeners are still told.
			e.printStackTrace();
		}
		this.listeners.run();
	}

	public void setStaticParameters(CalibrationStaticParameters csp) {
		this.staticParameters = csp;
	}
	
	public CalibrationStaticParameters getStaticParameters() {
		return this.staticParameters;
	}
	
	private void loadStaticParameters(JSONObject json) {
		this.setStaticParameters(new CalibrationStaticParameters(json));
	}
}
