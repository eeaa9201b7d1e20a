package basicElement.project;

import basicElement.mda.summary.MultiMdaSummary;
import basicElement.mda.summary.PresetChannel;
import basicElement.roi.RoiData;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.logger.Logger;

import controller.configuration.camera.RoiCameraPosition;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * store the current Galrolia Project
 *
 * Contain all elements needed to reload the project
 *
 *
 * Store :
 *      - MDASummary - DatashapingSummary
 *      - current Preset Channel
 *      - all preset channel
 *      - all preset cameras
 *      - the suffix of the project
 *      - the name of the project
 *
 */
public class GalroliaProject {

	/**
	 * Keys for the two optional summaries; files without them load with null summaries.
	 */
	private static final String MDA = "mda";
	private static final String DATASHAPER = "datashaper";

	private static final String SUFFIX_JSON = "suffix";

	//name of the project
	private String name;

	//suffix of the project
	private int suffix;

	//current preset channel
	private PresetChannel currentPreset;

	//all preset channels
	private final List<PresetChannel> allChannelPreset = new ArrayList<>();

	//all preset cameras
	private final List<PresetChannel> allCameraPreset = new ArrayList<>();

	//MDASummary
	private MultiMdaSummary summaryMda;

	//Datashaping MDASummary
	private MultiMdaSummary summaryDatashaper;

	//all ROI for all the cameras
	private final List<RoiCameraPosition> rois = new ArrayList<>();

	/**
	 * Create an empty GalroliaProject
	 */
	public GalroliaProject() {
	}

	/**
	 * Create an GalroliaProject from a .cbf in order to be able to load the project later
	 * @param json the JSONObject
	 * @param extraParamLocation
	 */
	public GalroliaProject(JSONObject json, File extraParamLocation) throws Exception {
		// Name is the only required key; a missing Name makes loading throw.
		name = json.getString("Name");
		suffix = json.has(SUFFIX_JSON) ? json.getInt(SUFFIX_JSON) : 0;

		summaryMda = json.has(MDA) ? new MultiMdaSummary(json.getJSONObject(MDA), extraParamLocation) : null;

		if (json.has(DATASHAPER)) {
			summaryDatashaper = new MultiMdaSummary(json.getJSONObject(DATASHAPER), extraParamLocation);
			// The datashaper summary takes the project name and suffix, defaulting the suffix to 0
			// when absent.
			summaryDatashaper.setName(json.getString("Name"));
			summaryDatashaper.setSuffix(json.has(SUFFIX_JSON) ? json.getInt(SUFFIX_JSON) : 0);
		}

		if (json.has("Settings")) {
			currentPreset = new PresetChannel(json.getJSONObject("Settings"));
		}

		// Presets are appended to the list, keeping file order.
		if (json.has("PresetChannel")) {
			JSONArray presetsJson = json.getJSONArray("PresetChannel");
			for (int i = 0; i < presetsJson.length(); i++) {
				allChannelPreset.add(new PresetChannel(presetsJson.getJSONObject(i)));
			}
		}

		if (json.has("PresetCamera")) {
			JSONArray cameraPresetsJson = json.getJSONArray("PresetCamera");
			for (int i = 0; i < cameraPresetsJson.length(); i++) {
				allCameraPreset.add(new PresetChannel(cameraPresetsJson.getJSONObject(i)));
			}
		}

		if (json.has("ROIs")) {
			JSONObject roisJson = json.getJSONObject("ROIs");
			// Each key under ROIs is a camera name holding an array of ROIs.
			Iterator<String> iterator = roisJson.keys();
			while (iterator.hasNext()) {
				String camera = iterator.next();
				JSONArray array = roisJson.getJSONArray(camera);
				for (int i = 0; i < array.length(); i++) {
					RoiData roi = RoiData.importRoi(array.getJSONObject(i));
					// The third argument is left null when loaded from file.
					rois.add(new RoiCameraPosition(camera, roi, null));
				}
			}
		}

		// Camera entries are merged into the current preset, so a file with cameras but no
		// Settings throws here.
		if (json.has("cameras")) {
			JSONArray defaultCameraParamsJson = json.getJSONArray("cameras");
			for (int i = 0; i < defaultCameraParamsJson.length(); i++) {
				// Each camera entry is merged into the current preset.
				currentPreset.put(new ChannelElement(defaultCameraParamsJson.getJSONObject(i)));
			}
		}
	}

	/**
	 * Convert the project into JSONObject
	 * @return the project as JSONObject
	 * @throws JSONException if there is an exception with the json
	 */
	public JSONObject toJson(File cbfFile) throws JSONException {
		Logger.log(ELogLevel.LOG_DEBUG, "Save project !");

		JSONObject projectJson = new JSONObject();
		// Suffix is always written, while the loader treats it as optional.
		projectJson.put(SUFFIX_JSON, suffix);
		projectJson.put("Name", name);

		if (currentPreset != null) {
			projectJson.put("Settings", currentPreset.toJson());
		}

		projectJson.put("PresetChannel", JsonConvertible.toJsonArray(allChannelPreset));
		projectJson.put("PresetCamera", JsonConvertible.toJsonArray(allCameraPreset));

		if (summaryMda != null) {
			JSONObject mdaJson = summaryMda.toJson(cbfFile);
			projectJson.put(MDA, mdaJson);
			Logger.log(ELogLevel.LOG_DEBUG, "Mda included");
		}

		if (summaryDatashaper != null) {
			JSONObject datashaperJson = summaryDatashaper.toJson(cbfFile);
			projectJson.put(DATASHAPER, datashaperJson);
			Logger.log(ELogLevel.LOG_DEBUG, "Datashaper included");
		}

		// ROIs are grouped by camera to match the layout the loader reads.
		final JSONObject roiJson = new JSONObject();
		final Map<String, JSONArray> mapRoi = new HashMap<>();

		for (RoiCameraPosition roiCam : rois) {
			if (!mapRoi.containsKey(roiCam.getCamera())) {
				mapRoi.put(roiCam.getCamera(), new JSONArray());
			}
			mapRoi.get(roiCam.getCamera()).put(roiCam.getRoi().toJson());
		}

		for (Map.Entry<String, JSONArray> entry : mapRoi.entrySet()) {
			// ROIs with a null camera are dropped from the output.
			if (entry.getKey() != null) {
				roiJson.put(entry.getKey(), entry.getValue());
			}
		}

		// Always written, as an empty object when there are no ROIs.
		projectJson.put("ROIs", roiJson);

		return projectJson;
	}

	/**
	 * get the project name
	 *
	 * @return String
	 */
	public String getName() {
		return name;
	}

	/**
	 * set the name of the project
	 *
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * get the suffix of the project
	 *
	 * @return int
	 */
	public int getSuffix() {
		return suffix;
	}

	/**
	 * set the suffix of the project
	 *
	 * @param suffix
	 */
	public void setSuffix(int suffix) {
		this.suffix = suffix;
	}

	/**
	 * get the current preset of the project
	 *
	 * @return PresetChannel
	 */
	public PresetChannel getCurrentPreset() {
		return currentPreset;
	}

	/**
	 * set the current preset of the project
	 *
	 * @param currentPreset
	 */
	public void setCurrentPreset(PresetChannel currentPreset) {
		this.currentPreset = currentPreset;
	}

	/**
	 * get all channel presets of the project
	 *
	 * @return List<PresetChannel>
	 */
	public List<PresetChannel> getAllChannelPreset() {
		// Returns the live list; changes by the caller alter this project.
		return allChannelPreset;
	}

	/**
	 * set all channel presets of the project
	 *
	 * @param allChannelPreset
	 */
	public void setAllChannelPreset(List<PresetChannel> allChannelPreset) {
		// Copies the elements into the internal list; the argument must not be null.
		List<PresetChannel> copy = new ArrayList<>(allChannelPreset);
		this.allChannelPreset.clear();
		this.allChannelPreset.addAll(copy);
	}

	/**
	 * get all camera presets of the project
	 *
	 * @return List<PresetChannel>
	 */
	public List<PresetChannel> getAllCameraPreset() {
		return allCameraPreset;
	}

	/**
	 * set all camera presets of the project
	 *
	 * @param allCameraPreset
	 */
	public void setAllCameraPreset(List<PresetChannel> allCameraPreset) {
		List<PresetChannel> copy = new ArrayList<>(allCameraPreset);
		this.allCameraPreset.clear();
		this.allCameraPreset.addAll(copy);
	}

	/**
	 * get the MDA Summary of the project
	 *
	 * @return MultiMdaSummary
	 */
	public MultiMdaSummary getSummaryMda() {
		return summaryMda;
	}

	/**
	 * set the MDA summary of the project
	 *
	 * @param summaryMda
	 */
	public void setSummaryMda(MultiMdaSummary summaryMda) {
		this.summaryMda = summaryMda;
	}

	/**
	 * get the datashaping summary of the project
	 *
	 * @return MultiMdaSummary
	 */
	public MultiMdaSummary getSummaryDatashaper() {
		return summaryDatashaper;
	}

	/**
	 * set the datashaping summary of the project
	 *
	 * @param summaryDatashaper
	 */
	public void setSummaryDatashaper(MultiMdaSummary summaryDatashaper) {
		this.summaryDatashaper = summaryDatashaper;
	}

	/**
	 * get ROI saved for the project
	 *
	 * @return List<RoiCameraPosition>
	 */
	public List<RoiCameraPosition> getRois() {
		// Returns the live list, not a copy.
		return rois;
	}

	/**
	 * set ROI for the project
	 *
	 * @param rois
	 */
	public void setRois(List<RoiCameraPosition> rois) {
		// Replaces the contents rather than the list, so references from getRois stay valid.
		List<RoiCameraPosition> copy = new ArrayList<>(rois);
		this.rois.clear();
		this.rois.addAll(copy);
	}
}
