/*
 * Edits which acquisition dimensions exist, under what name and whether each is used, together
 * with the stage axes, extra dimensions and channel parameter visibility. init copies the global
 * controller's current configuration into the view. confirm checks the axis choices, shows one
 * error dialog per broken rule, and only when all pass builds a new configuration, closes the
 * editor, hands it to the global controller and writes it to a settings file; cancel only closes.
 * A static lastConfig is read from that file when the class loads and replaced on each successful
 * confirm. The nested classes hold the configuration and convert it to and from JSON.
 */
package controller.configuration.mda;

import basicElement.device.DeviceUtils;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.displaySettings.ExtraDimensionSettings;

import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.json.JsonConvertible;

import java.io.File;
import java.util.Collections;
import java.util.List;

import main.application.Appli;
import main.application.Resources;

import org.json.JSONException;
import org.json.JSONObject;

import view.configuration.mda.MdaDimensionConfigurationView;

public class MdaDimensionConfigurationCtrl {
	
	/**
	 * The file is named after the nested class's simple name, MdaDimensionConfiguration, inside
	 * the settings folder.
	 */
	private static final File file = new File(Resources.SETTINGS_DIR , MdaDimensionConfiguration.class.getSimpleName());

	/**
	 * Must stay below file: static initialisers run in text order, and readLastConfig needs file
	 * already set.
	 */
	private static MdaDimensionConfiguration lastConfig = readLastConfig();

	private MdaDimensionConfigurationView view;

	private MdaGlobalCtrl mdaCtrl;
	
	public MdaDimensionConfigurationCtrl(MdaDimensionConfigurationView view, MdaGlobalCtrl mdaCtrl){
		this.view = view;
		view.setCtrl(this);
		this.mdaCtrl = mdaCtrl;
	}


	/**
	 * lastConfig is replaced only after the save call returns, so lastConfig() then returns the
	 * configuration just confirmed.
	 */
	private static void writeLastConfig(MdaDimensionConfiguration config) {
		FileUtils.saveFile(file, config.toJson());
		lastConfig = config;
	}
	
	/**
	 * Any failure, such as no file, unparsable JSON or a missing required key, yields the default
	 * axis, no extra dimensions, every dimension used under its default name, and default channel
	 * visibility.
	 */
	private static MdaDimensionConfiguration readLastConfig() {
		try {
			return new MdaDimensionConfiguration(new JSONObject(FileUtils.readFile(file)));
		} catch (Exception e) {
			return new MdaDimensionConfiguration(DeviceUtils.getDefaultAxis(), Collections.emptyList());
		}
	}


	/**
	 * Loads from the global controller's current configuration, not from lastConfig; the nested
	 * class's private fields are read directly, which Java allows from the enclosing class.
	 */
	public void init() {
		MdaDimensionConfiguration config = mdaCtrl.getConfig();
		
		view.setTimeConfig(config.time);
		view.setFocusConfig(config.focus);
		view.setPositionsConfig(config.positions);
		view.setTilingConfig(config.tiling);
		view.setChannelConfig(config.channel);
		view.setPhotomanipulationConfig(config.photomanipulation);
		view.setStabilizationConfig(config.stabilization);
		view.setAutofocusConfig(config.autofocus);
		view.setPythonScritpConfig(config.pythonScript);
		view.setAxis(config.getAxis());
		view.setExtraDimensions(config.getExtraDimensions());
		view.setChannelParamVisibility(config.chanParamVisibility);
		
	}

	public void confirm() {
		
		List<ExtraDimensionSettings> extraDimensions = view.getExtraDimensions();
		AxisEditorParams axis = view.getAxis();
		
		// Every rule is checked even after one fails, so several dialogs can appear. The rules
		// are: both plane axes set or both unset, the two differ, and neither equals the focus
		// axis. For example, x unset with y set shows only message 905, because the later checks
		// need a non-null x or y. With both unset, every check passes.
		boolean error = false;
		if(axis.getxAxis() == null && axis.getyAxis() != null) {
			DisplayError.display(Appli.getStage(), I18N.get(905));
			error = true;
		}
		if(axis.getxAxis() != null && axis.getyAxis() == null) {
			DisplayError.display(Appli.getStage(), I18N.get(923));
			error = true;
		}
		if(axis.getxAxis() != null && axis.getxAxis().equals(axis.getyAxis())) {
			DisplayError.display(Appli.getStage(), I18N.get(903));
			error = true;
		}

		if(axis.getxAxis() != null && axis.getxAxis().equals(axis.getFocusAxis())) {
			DisplayError.display(Appli.getStage(), I18N.get(904));
			error = true;
		}
		if(axis.getyAxis() != null && axis.getyAxis().equals(axis.getFocusAxis())) {
			DisplayError.display(Appli.getStage(), I18N.get(922));
			error = true;
		}
		
		// When any rule failed nothing is built or saved and the editor stays open, so the user
		// can change the axes.
		if(!error) {
			
			// Arguments must follow the constructor's order, where autofocus precedes
			// stabilisation; the view setters in init use a different order.
			MdaDimensionConfiguration config = new MdaDimensionConfiguration(
					axis,
					extraDimensions,
					view.getTimeConfig(),
					view.getFocusConfig(),
					view.getPositionsConfig(),
					view.getTilingConfig(),
					view.getChannelConfig(),
					view.getPhotomanipulationConfig(),
					view.getAutofocusConfig(),
					view.getStabilizationConfig(),
					view.getPythonScriptConfig(),
					view.getChannelParamVisibility());
			
			// The editor is closed and the global controller updated before the file is written.
			mdaCtrl.getMdaView().closeEditDimensions();
			mdaCtrl.setConfig(config);
			
			writeLastConfig(config);
			
		}
	}


	public void cancel() {
		mdaCtrl.getMdaView().closeEditDimensions();
	}
	
	
	/**
	 * Holds the full dimension setup. After the main constructor, every dimension field and
	 * chanParamVisibility is non-null, which toJson and the getters rely on; only the axis can be
	 * replaced later.
	 */
	public static final class MdaDimensionConfiguration {

		private AxisEditorParams axis;
		private List<ExtraDimensionSettings> extraDimensions;
		private DimensionConfig time;
		private DimensionConfig focus;
		private DimensionConfig positions;
		private DimensionConfig tiling;
		private DimensionConfig channel;
		private DimensionConfig photomanipulation;
		private DimensionConfig autofocus;
		private DimensionConfig stabilization;
		private DimensionConfig pythonScript;
		
		private ChannelParameterVisibility chanParamVisibility;
		
		public MdaDimensionConfiguration(AxisEditorParams axis, 
				List<ExtraDimensionSettings> extraDimensions,
				DimensionConfig time,
				DimensionConfig focus, 
				DimensionConfig positions,
				DimensionConfig tiling, 
				DimensionConfig channel, 
				DimensionConfig photomanipulation,
				DimensionConfig autofocus,
				DimensionConfig stabilisation,
				DimensionConfig pythonScript,
				ChannelParameterVisibility chanParamVisibility) {
			this.axis = axis;
			this.extraDimensions = extraDimensions;
			// Each null dimension becomes a used dimension named after its controller's
			// DEFAULT_NAME, so a null argument means "keep the default".
			this.time = time != null ? time : new DimensionConfig(TimeCtrl.DEFAULT_NAME, true);
			this.focus = focus != null ? focus : new DimensionConfig(FocusCtrl.DEFAULT_NAME, true);
			this.positions = positions != null ? positions : new DimensionConfig(MultiPositionsCtrl.DEFAULT_NAME, true);
			this.tiling = tiling != null ? tiling : new DimensionConfig(MosaicDimensionCtrl.DEFAULT_NAME, true);
			this.channel = channel != null ? channel : new DimensionConfig(MultiChannelsCtrl.DEFAULT_NAME, true);
			this.photomanipulation = photomanipulation != null ? photomanipulation : new DimensionConfig(FrapDimensionCtrl.DEFAULT_NAME, true);
			this.autofocus = autofocus != null ? autofocus : new DimensionConfig(AutoFocusCtrl.DEFAULT_NAME, true);
			this.stabilization = stabilisation != null ? stabilisation : new DimensionConfig(BackgroundStabilisationCtrl.DEFAULT_NAME, true);
			this.pythonScript = pythonScript != null ? pythonScript : new DimensionConfig(PythonScriptAcqModifierCtrl.DEFAULT_NAME, true);
			this.chanParamVisibility = (chanParamVisibility == null) ? new ChannelParameterVisibility() : chanParamVisibility;
		}

		/**
		 * Every dimension key is required and throws if absent; only ExtraDimensions and
		 * ChannelParamVisibility are optional here.
		 */
		public MdaDimensionConfiguration(JSONObject json) throws JSONException{
			axis = new AxisEditorParams(json.getJSONObject("Axis"));
			extraDimensions = JsonConvertible.getList(json.optJSONArray("ExtraDimensions"), ExtraDimensionSettings::new);
			time = new DimensionConfig(json.getJSONObject("Time"));
			focus = new DimensionConfig(json.getJSONObject("Focus"));
			positions = new DimensionConfig(json.getJSONObject("Positions"));
			tiling = new DimensionConfig(json.getJSONObject("Tiling"));
			channel = new DimensionConfig(json.getJSONObject("Channel"));
			photomanipulation = new DimensionConfig(json.getJSONObject("Photomanipulation"));
			autofocus = new DimensionConfig(json.getJSONObject("Autofocus"));
			stabilization = new DimensionConfig(json.getJSONObject("Stabilization"));
			pythonScript = new DimensionConfig(json.getJSONObject("PythonScript"));
			// Uses optJSONObject, so a file lacking ChannelParamVisibility gets default visibility,
			// since the class itself accepts null.
			chanParamVisibility = new ChannelParameterVisibility(json.optJSONObject("ChannelParamVisibility"));
		}

		/**
		 * Gives every dimension and the channel visibility their defaults; readLastConfig uses it
		 * when the file cannot be read.
		 */
		public MdaDimensionConfiguration(AxisEditorParams defaultAxis, List<ExtraDimensionSettings> emptyList) {
			this(defaultAxis, emptyList, null, null, null, null, null, null, null, null, null, null);
		}

		/**
		 * Writes the same keys the JSON constructor reads, so a saved configuration loads back;
		 * ExtraDimensions and ChannelParamVisibility are always written even though reading treats
		 * them as optional.
		 */
		public JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("Axis", axis.toJson());
			json.put("ExtraDimensions", JsonConvertible.toJsonArray(extraDimensions, ExtraDimensionSettings::toJson));
			json.put("Time", time.toJson());
			json.put("Focus", focus.toJson());
			json.put("Positions", positions.toJson());
			json.put("Tiling", tiling.toJson());
			json.put("Channel", channel.toJson());
			json.put("Photomanipulation", photomanipulation.toJson());
			json.put("Autofocus", autofocus.toJson());
			json.put("Stabilization", stabilization.toJson());
			json.put("PythonScript", pythonScript.toJson());
			json.put("ChannelParamVisibility", chanParamVisibility.toJson());
			return json;
		}

		public AxisEditorParams getAxis() {
			return axis;
		}
		
		public void setAxis(AxisEditorParams axis) {
			this.axis = axis;
		}

		public List<ExtraDimensionSettings> getExtraDimensions() {
			// Callers get a read-only view of the stored list, not a copy: they cannot modify it,
			// but it reflects the stored list.
			return Collections.unmodifiableList(extraDimensions);
		}

		public DimensionConfig getTime() {
			return time;
		}

		public DimensionConfig getFocus() {
			return focus;
		}

		public DimensionConfig getPositions() {
			return positions;
		}

		public DimensionConfig getTiling() {
			return tiling;
		}

		public DimensionConfig getChannel() {
			return channel;
		}

		public DimensionConfig getPhotomanipulation() {
			return photomanipulation;
		}

		public DimensionConfig getAutofocus() {
			return autofocus;
		}

		public DimensionConfig getStabilization() {
			return stabilization;
		}

		public DimensionConfig getPythonScript() {
			return pythonScript;
		}

		public ChannelParameterVisibility getChanParamVisibility() {
			return chanParamVisibility;
		}
	}

	/**
	 * Immutable name and used flag of one dimension, stored as {"Name", "Used"}; the JSON
	 * constructor throws JSONException when either key is missing, which readLastConfig catches.
	 */
	public static final class DimensionConfig{

		private final String name;
		private final boolean used;
		
		public DimensionConfig(String name, boolean used) {
			this.name = name;
			this.used = used;
		}
		
		public DimensionConfig(JSONObject jsonObject) throws JSONException {
			this.name = jsonObject.getString("Name");
			this.used = jsonObject.getBoolean("Used");
		}

		public String getName() {
			return name;
		}

		public boolean isUsed() {
			return used;
		}

		public JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("Name", this.name);
			json.put("Used", this.used);
			return json;
		}
	}

	/**
	 * Five visibility flags for channel parameters. By default exposure, z-stack and time filter
	 * are shown, while z-offset and shutter blink are hidden.
	 */
	public static final class ChannelParameterVisibility {
	    private static final String JSON_KEY_TIME_FILTER = "TimeFilter";
	    private static final String JSON_KEY_SHUTTER_BLINK = "ShutterBlink";
	    private static final String JSON_KEY_Z_OFFSET = "ZOffset";
	    private static final String JSON_KEY_Z_STACK = "ZStack";
	    private static final String JSON_KEY_EXPOSURE = "Exposure";

	    // Valeurs par défaut
	    private static final boolean EXPOSURE_VISIBLE_DEFAULT = true;
	    private static final boolean ZSTACK_VISIBLE_DEFAULT = true;
	    private static final boolean ZOFFSET_VISIBLE_DEFAULT = false;
	    private static final boolean SHUTTER_BLINK_VISIBLE_DEFAULT = false;
	    private static final boolean TIME_FILTER_VISIBLE_DEFAULT = true;

	    /**
	     * Fields start at their defaults, so the no-argument constructor needs no body and the
	     * JSON constructor only overrides them.
	     */
	    private boolean exposureVisible = EXPOSURE_VISIBLE_DEFAULT;
	    private boolean zStackVisible = ZSTACK_VISIBLE_DEFAULT;
	    private boolean zOffsetVisible = ZOFFSET_VISIBLE_DEFAULT;
	    private boolean shutterBlinkVisible = SHUTTER_BLINK_VISIBLE_DEFAULT;
	    private boolean timeFilterVisible = TIME_FILTER_VISIBLE_DEFAULT;

	    public ChannelParameterVisibility() {
	        // Constructeur avec valeurs par défaut
	    }

	    public ChannelParameterVisibility(boolean exposureVisible, 
	                                      boolean zStackVisible, 
	                                      boolean zOffsetVisible, 
	                                      boolean shutterBlinkVisible, 
	                                      boolean timeFilterVisible) {
	        this.exposureVisible = exposureVisible;
	        this.zStackVisible = zStackVisible;
	        this.zOffsetVisible = zOffsetVisible;
	        this.shutterBlinkVisible = shutterBlinkVisible;
	        this.timeFilterVisible = timeFilterVisible;
	    }

	    /**
	     * A null object keeps every default, and a missing or non-boolean key falls back to that
	     * key's default through optBoolean. For example, {"ZOffset": true} shows z-offset and
	     * leaves the other four flags at their defaults.
	     */
	    public ChannelParameterVisibility(JSONObject json) {
	        if (json != null) {
	            this.exposureVisible = json.optBoolean(JSON_KEY_EXPOSURE, EXPOSURE_VISIBLE_DEFAULT);
	            this.zStackVisible = json.optBoolean(JSON_KEY_Z_STACK, ZSTACK_VISIBLE_DEFAULT);
	            this.zOffsetVisible = json.optBoolean(JSON_KEY_Z_OFFSET, ZOFFSET_VISIBLE_DEFAULT);
	            this.shutterBlinkVisible = json.optBoolean(JSON_KEY_SHUTTER_BLINK, SHUTTER_BLINK_VISIBLE_DEFAULT);
	            this.timeFilterVisible = json.optBoolean(JSON_KEY_TIME_FILTER, TIME_FILTER_VISIBLE_DEFAULT);
	        }
	    }

	    // Getters et Setters
	    public boolean isZStackVisible() { return zStackVisible; }
	    public void setZStackVisible(boolean zStackVisible) { this.zStackVisible = zStackVisible; }

	    public boolean isZOffsetVisible() { return zOffsetVisible; }
	    public void setZOffsetVisible(boolean zOffsetVisible) { this.zOffsetVisible = zOffsetVisible; }

	    public boolean isShutterBlinkVisible() { return shutterBlinkVisible; }
	    public void setShutterBlinkVisible(boolean shutterBlinkVisible) { this.shutterBlinkVisible = shutterBlinkVisible; }

	    public boolean isTimeFilterVisible() { return timeFilterVisible; }
	    public void setTimeFilterVisible(boolean timeFilterVisible) { this.timeFilterVisible = timeFilterVisible; }

	    public boolean isExposureVisible() { return exposureVisible; }
	    public void setExposureVisible(boolean exposureVisible) { this.exposureVisible = exposureVisible; }

	    /**
	     * Sérialise l'objet en JSON pour la sauvegarde.
	     */
	    public JSONObject toJson() {
	        JSONObject json = new JSONObject();
	        json.put(JSON_KEY_EXPOSURE, exposureVisible);
	        json.put(JSON_KEY_Z_STACK, zStackVisible);
	        json.put(JSON_KEY_Z_OFFSET, zOffsetVisible);
	        json.put(JSON_KEY_SHUTTER_BLINK, shutterBlinkVisible);
	        json.put(JSON_KEY_TIME_FILTER, timeFilterVisible);
	        return json;
	    }
	}

	/**
	 * Returns the configuration loaded at class load or the last confirmed one; it is static, so
	 * every instance sees the same value.
	 */
	public static MdaDimensionConfiguration lastConfig() {
		return lastConfig;
	}

}
