/*
 * Holds application-wide static state: the selected microscope configuration, paths under the
 * working directory, debug flags, the per-type resource managers and chart calibrations.
 * initialize() must run first: it selects a configuration (creating the path file or asking the
 * user when needed), applies it, creates directories, reads the optional debug file, sets logging
 * and builds the chart calibrations. reloadResourceFiles() then fills each ResourcesElemManager
 * from its directory through a per-type JSON parser. Getters that go through getMicroscopeConfig()
 * need a successful initialize(), and uninit() clears the configuration so the next initialize()
 * selects one again.
 */
package main.application;

import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.device.calibration.stage.WellPlateCalibration;
import basicElement.device.calibration.tirf.TirfCalibrationManager;
import basicElement.fxElement.chart.calibration.SpectrographeCalibrationManager;
import basicElement.imageFlipper.WhiteBalance;
import basicElement.mda.stagePoint.HcsFlim.WellPlatePattern;
import basicElement.mda.summary.DataProcessorAndCharts;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.PythonScriptAcquisitionModifierTemplate;

import com.gataca.LiveSRJavaWrapper;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.MicroscopeConfigData;
import com.galrolia.config.iis.calibration.ChartAutomaticMarkerData;
import com.galrolia.config.iis.calibration.ChartCalibration;
import com.galrolia.config.iis.calibration.ChartCalibrationData;
import com.galrolia.config.iis.calibration.ChartCalibrationDataVisitor;
import com.galrolia.config.iis.calibration.SpectrographeCalibrationManagerData;
import com.galrolia.utils.file.FileUtils;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.json.JsonGetter;
import com.galrolia.utils.logger.Logger;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import view.displaySettings.ConfigurationPathEditor;
import view.postAcquisition.mda.MetadataIncludeFilter;

public class Resources {

	private static final String DEFAULT_CONFIG_FILE_DIR = "config";
	/**
	 * A relative path, so it resolves against the process working directory when checked in
	 * fixPathFile.
	 */
	private static final File DEF_INTERFACE_FILE = new File(DEFAULT_CONFIG_FILE_DIR, "InterfaceFile.json");

	private static final String USER_DIR = System.getProperty("user.dir");

	@Deprecated
	public static final String WEBSITE_URL = "https://www.microscope-vendor.example/";

	public static final File CHANNELS_DIRECTORY_DEFAULT = new File(USER_DIR, "channels");
	public static final File COMPLEX_ACQUISITION_DIRECTORY_DEFAULT = new File(USER_DIR, "complexProtocols");
	public static final File CAMERA_PRESET_DIRECTORY = new File(USER_DIR, "cameraPresets");
	public static final File WELL_PLATE_PATTERNS = new File(USER_DIR, "wellPlatePattern");
	public static final File SUPPORTED_PLATE_DIRECTORY = new File(USER_DIR, "supportedPlates");
	public static final File SUPPORTED_PYTHON_SCRIPTS = new File(USER_DIR, "pythonScripts");
	public static final File DEBUG_FILE = new File(USER_DIR, "debug");
	public static final String SNAP_DIRECTORY_PATH = USER_DIR + File.separator + "snaps";

	/**
	 * The configuration chosen by selectConfig, replaced by applyConfig and cleared by uninit.
	 */
	private static ConfigPathFile configPathFile;
	/**
	 * Set from the applied configuration; getChannelsDirectory falls back to
	 * CHANNELS_DIRECTORY_DEFAULT while it is null.
	 */
	private static File channelsDirectory;
	private static File complexAcquisitionDirectory;
	/**
	 * Null until readConfig succeeds; readConfig only selects a configuration while this is null.
	 */
	private static MicroscopeConfigData microscopeConfig;

	/**
	 * These three flags stay false unless the debug file exists and sets them during initialize.
	 */
	private static boolean savePrintedAcquisition;
	private static boolean printAcquisition;
	private static boolean printAcquisitionParameters;

	/**
	 * Each manager is empty until reloadResourceFiles fills it from its directory.
	 */
	private static ResourcesElemManager<PresetChannel> channelsManager = new ResourcesElemManager<>();
	private static ResourcesElemManager<DataProcessorAndCharts> dataProcAndChartsManager = new ResourcesElemManager<>();

	private static ResourcesElemManager<PresetChannel> cameraPresetsManager = new ResourcesElemManager<>();
	private static ResourcesElemManager<MetadataIncludeFilter> metadataFiltersManager = new ResourcesElemManager<>();

	private static ResourcesElemManager<WellPlatePattern> wellPlatePatternManager = new ResourcesElemManager<>();
	private static ResourcesElemManager<PythonScriptAcquisitionModifierTemplate> pythonScriptManager = new ResourcesElemManager<>();

	private static final String LAST_LOADED_PROJECT_FILE = USER_DIR + File.separator+"lastLoadedProject";

	public static final String DEPENDENCIES = USER_DIR + File.separator + "Galrolia_lib";
	public static final String CALIB_DIR = USER_DIR+File.separator+"Calibration";
	public static final String STAGE_CALIB_DIR = CALIB_DIR+File.separator+"Stage";
	public static final String FRAP_CALIB_DIR = CALIB_DIR+File.separator+"Frap";
	public static final String PCO_FLIM_CALIB_DIR = CALIB_DIR+File.separator+"PcoFlim";
	public static final String CHART_CALIB_DIR = CALIB_DIR+File.separator+"Chart";
	public static final String WHITE_BALANCE_DIR = CALIB_DIR+File.separator+"CameraWhiteBalance";

	public static final File CRASH_PROGRESS_FILE = new File(USER_DIR, "crash");
	public static final File SETTINGS_DIR = new File(USER_DIR, "displaySettings");
	public static final File DETACHABLE_NODE_DIR = new File(USER_DIR, "detachableNode");
	@Deprecated
	public static final String CHARTS_DIR = USER_DIR + File.separator + "charts";
	@Deprecated
	public static final File DATAPROCESSOR_DIR = new File(USER_DIR, "dataprocessor");
	public static final File DATAPROCESSOR_CHARTS_DIR = new File(USER_DIR, "dataprocessorCharts");
	public static final File METADATA_FILTERS_DIRECTORY = new File(USER_DIR, "metadataFilter");

	/**
	 * Shared between threads through atomic operations; getAcquisitionDir builds its folder name
	 * from the current count.
	 */
	private static final AtomicInteger acquisitionLaunchedCpt = new AtomicInteger(0);

	/**
	 * Rebuilt by each initialize call from the configuration's chart calibration data and searched
	 * by getChartCalib.
	 */
	private static List<ChartCalibration> chartCalibs = new ArrayList<>();

	public static boolean isInitialized() {
		return initialized;
	}

	private static boolean initialized = false;

	/**
	 * mkdirs leaves existing directories untouched, so repeated calls are harmless. The channels
	 * directory comes from the applied configuration, which is why initialize calls this only
	 * after readConfig.
	 */
	public static void initializeDirectories() {
		new File(SNAP_DIRECTORY_PATH).mkdirs();
		new File(CHARTS_DIR).mkdirs();
		new File(STAGE_CALIB_DIR).mkdirs();
		new File(FRAP_CALIB_DIR).mkdirs();
		new File(PCO_FLIM_CALIB_DIR).mkdirs();
		WELL_PLATE_PATTERNS.mkdirs();
		getChannelsDirectory().mkdirs();
		getVeltaLioDirectory().mkdirs();
		CAMERA_PRESET_DIRECTORY.mkdirs();
		SUPPORTED_PLATE_DIRECTORY.mkdirs();
		SUPPORTED_PYTHON_SCRIPTS.mkdirs();
		SETTINGS_DIR.mkdirs();
		DETACHABLE_NODE_DIR.mkdirs();
		DATAPROCESSOR_CHARTS_DIR.mkdirs();
		METADATA_FILTERS_DIRECTORY.mkdirs();
	}


	public static void initialize() throws Exception {
		// Set before anything can throw, so isInitialized reports true even when configuration
		// selection fails below.
		Resources.initialized = true;

		// Must come first: the directory setup, the log level and the chart calibrations below all
		// read the configuration it applies.
		readConfig();

		initializeDirectories();

		if(DEBUG_FILE.exists()) {
			// The debug file is JSON with four boolean keys; when it is absent, debug mode is left
			// as it was and the print flags keep their defaults.
			JSONObject jsonDebug = new JSONObject(FileUtils.readFile(DEBUG_FILE.getAbsolutePath()));
			Logger.setDebugMode(JsonGetter.getBoolean(jsonDebug, "DebugMode"));
			printAcquisition = JsonGetter.getBoolean(jsonDebug, "PrintAcquisition");
			savePrintedAcquisition = JsonGetter.getBoolean(jsonDebug, "SavePrintedAcquisition");
			printAcquisitionParameters = JsonGetter.getBoolean(jsonDebug, "PrintAcquisitionParameters");
		}

		// The configuration can leave the level unset, in which case informational messages become
		// the display threshold.
		ELogLevel interfaceDisplayLevel = microscopeConfig.getInterfaceLogLevel();
		if(interfaceDisplayLevel != null) {
			Logger.setDisplayLevel(interfaceDisplayLevel);
		} else {
			Logger.setDisplayLevel(ELogLevel.LOG_INFO);
		}

		// Created only after the display level is chosen.
		Logger.createLog();

		// Cleared first so a second initialize does not append duplicate calibrations.
		chartCalibs.clear();
		for (ChartCalibrationData chartCalibData : getMicroscopeConfig().getChartCalibrationDatas()) {
			// The visitor maps each data kind to a calibration: automatic-marker data is used
			// directly as its own calibration, while spectrograph data is wrapped in a new
			// SpectrographeCalibrationManager.
			chartCalibs.add(chartCalibData.visit(new ChartCalibrationDataVisitor<ChartCalibration>() {
				@Override
				public ChartCalibration visit(ChartAutomaticMarkerData chartAutomaticMarkerData) {
					return chartAutomaticMarkerData;
				}

				@Override
				public ChartCalibration visit(SpectrographeCalibrationManagerData spectrographeCalibrationManagerData) {
					return new SpectrographeCalibrationManager(spectrographeCalibrationManagerData);
				}
			}));
		}

		if(FeaturesManager.get().isLiveSRAvailable()) {
			// A nonzero result is an error code, shown to the user in an error dialog over the
			// main window; initialization continues either way.
			int errorLiveSR = LiveSRJavaWrapper.init();
			if (errorLiveSR != 0) {
				DisplayError.display(MainWindow.getStage(), I18N.get(427, errorLiveSR));
			}
		}

	}

	public static File getLastLoadedProject() {
		try {
			// Returns null when no project was saved, when the stored path does not end in ".cbf",
			// when it is not an existing regular file, or when reading fails.
			if(!new File(LAST_LOADED_PROJECT_FILE).exists()) {
				return null;
			}
			String path = FileUtils.readFile(LAST_LOADED_PROJECT_FILE);
			File file = new File(path);
			if(!path.endsWith(".cbf") || !file.exists() || !file.isFile()) {
				return null;
			}

			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void setLastLoadedProject(String projectFile) {
		// A null project leaves the previously stored path in place.
		if(projectFile != null) {
			FileUtils.saveFile(new File(LAST_LOADED_PROJECT_FILE), projectFile);
		}
	}

	public static boolean isSavePrintedAcquisition() {
		return savePrintedAcquisition;
	}

	public static boolean isPrintAcquisition() {
		return printAcquisition;
	}

	public static boolean isPrintAcquisitionParameters() {
		return printAcquisitionParameters;
	}

	public static List<String> getOrderedCategories() {
		return getMicroscopeConfig().getCategoryOrder();
	}

	public static void reloadResourceFiles() {
		// Matching is case-sensitive, so "preset.JSON" is skipped. Every parser below returns null
		// on a parse error instead of throwing.
		FileFilter jsonFilter = pathname -> pathname.getName().endsWith(".json");
		cameraPresetsManager.initilizeResources(CAMERA_PRESET_DIRECTORY, (file, content) -> {
			try {
				return new PresetChannel(new JSONObject(content));
			} catch (JSONException e) {
				Logger.log(ELogLevel.LOG_ERROR, "Could not load camera preset "+file.getName()+" : "+e.getMessage());
				return null;
			}
		}, jsonFilter);

		// Channels use their own ".cbc" extension and the configured channels directory, unlike
		// the ".json" files of the other managers.
		channelsManager.initilizeResources(getChannelsDirectory(), (file, content) -> {
			try {
				return new PresetChannel(new JSONObject(content));
			} catch (JSONException e) {
				Logger.log(ELogLevel.LOG_ERROR, "Could not load channel "+file.getName()+" : "+e.getMessage());
				return null;
			}
		}, pathname -> pathname.getName().endsWith(".cbc"));

		dataProcAndChartsManager.initilizeResources(Resources.DATAPROCESSOR_CHARTS_DIR, (file, content) -> {
			try {
				String path = file.getAbsolutePath();
				// The companion path is the file path minus its extension:
				// "dataprocessorCharts/proc.json" gives "dataprocessorCharts/proc". Throwable is
				// caught so that any failure in one file only logs it and yields null.
				return new DataProcessorAndCharts(new JSONObject(content), new File(path.substring(0, path.lastIndexOf('.'))));
			} catch (Throwable e) {
				Logger.log(ELogLevel.LOG_ERROR, "Could not load data processor "+file.getName()+" : "+e.getMessage());
				e.printStackTrace();
				return null;
			}
		}, jsonFilter);

		metadataFiltersManager.initilizeResources(Resources.METADATA_FILTERS_DIRECTORY, (file, content) -> {
			try {
				return new MetadataIncludeFilter(new JSONObject(content));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}, jsonFilter);

		wellPlatePatternManager.initilizeResources(Resources.WELL_PLATE_PATTERNS, (file, content) -> {
			try {
				return new WellPlatePattern(new JSONObject(content));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}, jsonFilter);

		pythonScriptManager.initilizeResources(Resources.SUPPORTED_PYTHON_SCRIPTS, (file, content) -> {
			try {
				return new PythonScriptAcquisitionModifierTemplate(new JSONObject(content));
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
		}, jsonFilter);
	}

	public static ResourcesElemManager<PresetChannel> getChannelsManager() {
		return channelsManager;
	}

	public static ResourcesElemManager<DataProcessorAndCharts> getDataProcAndChartsManager() {
		return dataProcAndChartsManager;
	}

	public static ResourcesElemManager<PresetChannel> getCameraPresetsManager() {
		return cameraPresetsManager;
	}

	public static ResourcesElemManager<MetadataIncludeFilter> getMetadataFiltersManager() {
		return metadataFiltersManager;
	}

	public static ResourcesElemManager<WellPlatePattern> getWellPlatePatternManager() {
		return wellPlatePatternManager;
	}

	public static ResourcesElemManager<PythonScriptAcquisitionModifierTemplate> getPythonScriptManager() {
		return pythonScriptManager;
	}

	public static boolean isJoystckDisplayed() {
		return getMicroscopeConfig().isDisplayJoystick();
	}

	public static MicroscopeConfigData getMicroscopeConfig() {
		return microscopeConfig;
	}

	public static ConfigPathFile getConfigPathFile() {
		return configPathFile;
	}

	/**
	 * The path file is replaced before the configuration is built, so if
	 * createMicroscopeConfiguration throws, configPathFile already holds the new value while
	 * microscopeConfig keeps the old one.
	 */
	public static synchronized void applyConfig(ConfigPathFile config) throws Exception {
		configPathFile = config;
		microscopeConfig = config.createMicroscopeConfiguration();
		channelsDirectory = new File(config.getChannelsDirectory());
		TirfCalibrationManager.setCalibFile(config.getTirfCalibrationFile());
	}

	private static synchronized ConfigPathFile selectConfig() throws Exception {
		// When the path file is missing, fixPathFile either creates it or throws, so the load
		// below only runs with a path file present.
		if(!ConfigPathFileStore.getPathFile().isFile()) {
			fixPathFile();
		}
		ConfigPathFileStore.LoadResult loadResult = ConfigPathFileStore.load();
		// Load errors are each shown to the user, but selection still goes ahead with whatever
		// configurations did load.
		for(Exception error : loadResult.getErrors()) {
			DisplayError.display(null, error);
		}
		List<ConfigPathFile> pathList = loadResult.getConfigs();
		if(pathList.isEmpty()) {
			throw new Exception("No configuration detected");
		}
		ConfigPathFile newConfigPathFile;
		// With one configuration there is no prompt; with several, the selector opens with the
		// last selected one preselected and may return null when the user makes no choice.
		if(pathList.size() == 1) {
			newConfigPathFile = pathList.get(0);
		} else {
			newConfigPathFile = new ConfigurationSelector().startSelection(pathList, ConfigPathFileStore.findLastSelected(pathList));
		}
		if(newConfigPathFile == null) {
			throw new GalroliaNoSelectedConfigException("No configuration selected");
		}
		return newConfigPathFile;
	}

	private static synchronized void readConfig() throws Exception {
		if(microscopeConfig == null) {
			ConfigPathFile selected = selectConfig();
			configPathFile = selected;
			// Remembered by name so that the next selection can preselect it through
			// findLastSelected.
			ConfigPathFileStore.setLastSelectedName(selected.getName());
			applyConfig(selected);
		}
	}

	/**
	 * After this, the next readConfig runs the whole selection again because microscopeConfig is
	 * null.
	 */
	public static void uninit() {
		configPathFile = null;
		microscopeConfig = null;
		channelsDirectory = null;
	}

	private static void fixPathFile() throws Exception {
		Logger.log(ELogLevel.LOG_ERROR, "File path.json not found, looking into default location ("+USER_DIR+File.separator+DEFAULT_CONFIG_FILE_DIR+")");
		// First tries config/InterfaceFile.json; failing that, scans each subdirectory of the
		// config folder and lets the user build configurations from what was found, throwing when
		// none is created.
		if(createPathFile(DEF_INTERFACE_FILE)) {
			Logger.log(ELogLevel.LOG_ERROR, "Configuration files found in "+USER_DIR+File.separator+DEFAULT_CONFIG_FILE_DIR);
			Logger.log(ELogLevel.LOG_ERROR, "Default path.json created");
		} else {
			List<ConfigPathFile> detected = detectConfigurations(new File(USER_DIR, DEFAULT_CONFIG_FILE_DIR));
			Logger.log(ELogLevel.LOG_ERROR, "Opening the configuration manager, "+detected.size()+" configuration(s) detected");
			if(!ConfigurationPathEditor.createConfigurations(detected)) {
				throw new GalroliaNoSelectedConfigException("No configuration created");
			}
		}
	}
	
	/**
	 * Each subdirectory holding an interface file becomes one configuration named after that
	 * subdirectory; a missing or unreadable config folder gives an empty list.
	 */
	private static List<ConfigPathFile> detectConfigurations(File configDir) {
		List<ConfigPathFile> detected = new ArrayList<>();
		if(!configDir.isDirectory()) {
			return detected;
		}
		File[] subDirs = configDir.listFiles(File::isDirectory);
		if(subDirs == null) {
			return detected;
		}
		for(File subDir : subDirs) {
			File interfaceFile = findInterfaceFile(subDir);
			if(interfaceFile != null) {
				detected.add(new ConfigPathFile(subDir.getName(), interfaceFile.getAbsoluteFile(), null, null));
			}
		}
		return detected;
	}

	private static File findInterfaceFile(File dir) {
		// listFiles returns null when the directory cannot be listed, handled just below.
		File[] jsonFiles = dir.listFiles(child -> child.isFile() && child.getName().endsWith(".json"));
		if(jsonFiles == null) {
			return null;
		}
		File candidate = null;
		for(File file : jsonFiles) {
			// An exact "InterfaceFile.json" wins wherever it appears in the listing; otherwise the
			// first file in listing order whose name contains "interface" in any letter case is
			// kept. For ["my_interface.json", "InterfaceFile.json"] the second is returned.
			if(file.getName().equals("InterfaceFile.json")) {
				return file;
			}
			if(candidate == null && file.getName().toUpperCase().contains("INTERFACE")) {
				candidate = file;
			}
		}
		return candidate;
	}

	private static boolean createPathFile(File interfaceFile) throws Exception {
		if(interfaceFile.isFile()) {
			Logger.log(ELogLevel.LOG_ERROR, "Creating path.json for "+interfaceFile.getAbsolutePath()+"...");
			// The configuration is named after the folder holding the interface file, so
			// config/InterfaceFile.json gives the name "config".
			ConfigPathFile config = new ConfigPathFile(
					interfaceFile.getParentFile().getName(), 
					interfaceFile.getAbsoluteFile(),
					null,
					null);
			// Writes a path file listing only this one configuration.
			ConfigPathFileStore.save(List.of(config));
			return true;
		} else {
			return false;
		}
	}

	public static List<File> getConfigFiles() { 
		ArrayList<File> files = new ArrayList<>();
		try {
			// Failures are only logged, so a caller gets a partial or empty list instead of an
			// exception.
			for(ConfigPathFile config : ConfigPathFileStore.load().getConfigs()) {
				addIfFile(files, config.getInterfaceFile());
				addIfFile(files, config.getTirfCalibrationFile());
			}
		} catch(Exception e) {
			Logger.log(ELogLevel.LOG_ERROR, "Cannot list the configuration files : "+e.getMessage());
		}
		return files;
	}

	private static void addIfFile(List<File> files, File file) {
		// Skips null or missing files and, through File.equals, paths already listed, so a
		// calibration file shared by several configurations appears once.
		if(file != null && file.isFile() && !files.contains(file)) {
			files.add(file);
		}
	}

	public static void incrementAcquisitionDir() {
		acquisitionLaunchedCpt.incrementAndGet();
	}

	public static String getAcquisitionDir() {
		// The folder follows the counter: before any increment it is "acquisition0", and after
		// three increments "acquisition3".
		return Logger.LOG_DIR+"/acquisition"+ acquisitionLaunchedCpt.get();
	}

	public static MosaicCalibration getMosaicCalibration(String stageName) {
		// The mosaic calibration file is named exactly after the stage; the well-plate file adds
		// "_wellPlate", so both can exist for one stage.
		File file = new File(STAGE_CALIB_DIR, stageName);
		Object calibObj = null;
		if(file.isFile()) {
			calibObj = FileUtils.readFileObj(file);
			// A file that deserializes to some other type is rewritten in place and read once
			// more; if it still is not a MosaicCalibration, the method returns null.
			if(file.exists() && !(calibObj instanceof MosaicCalibration)) {
				// Conversion of files saved under older class names
				try {
					// ISO-8859-1 maps each byte to one char, so the binary stream survives the edits.
					String stg = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
					stg = stg.replace("$basicElement.device.StageCalibration", "/basicElement.stageCalibration.MosaicCalibration");
					// Runs on the output of the previous replacement, so the two steps must stay
					// in this order.
					stg = stg.replace("/basicElement.stageCalibration.MosaicCalibration", "7basicElement.device.calibration.stage.MosaicCalibration");
					Files.write(file.toPath(), stg.getBytes(StandardCharsets.ISO_8859_1));
					calibObj = FileUtils.readFileObj(file);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		if(calibObj instanceof MosaicCalibration) {
			return (MosaicCalibration) calibObj;
		}
		return null;
	}

	public static WellPlateCalibration getWellPlateCalibration(String stageName) {
		File file = new File(STAGE_CALIB_DIR, stageName+"_wellPlate");
		Object calibObj = null;
		if(file.isFile()) {
			calibObj = FileUtils.readFileObj(file);
		}
		if(calibObj instanceof WellPlateCalibration) {
			return (WellPlateCalibration) calibObj;
		}
		return null;
	}

	public static void saveCalibration(String stageName, WellPlateCalibration calib) {
		// Uses the same file name as getWellPlateCalibration, so a saved calibration is what that
		// getter reads back.
		File file = new File(STAGE_CALIB_DIR, stageName+"_wellPlate");
		FileUtils.saveFileObj(file, calib);
	}

	public static void saveCalibration(String stageName, MosaicCalibration calib) {
		File file = new File(STAGE_CALIB_DIR, stageName);
		FileUtils.saveFileObj(file, calib);
	}

	public static boolean saveWhiteBalance(WhiteBalance balance, String camera) {
		File file = new File(WHITE_BALANCE_DIR, camera);
		try {
			// A null balance is saved as the neutral gains 1.0, 1.0, 1.0. Returns false when
			// serialization or writing fails.
			if (balance == null) balance = new WhiteBalance(1.0, 1.0, 1.0);
			return FileUtils.saveFile(file, balance.toJson().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}



	/**
	 * Returns null when no file exists for the camera or when it cannot be read or parsed.
	 */
	public static WhiteBalance loadWhiteBalance(String camera) {
		File file = new File(WHITE_BALANCE_DIR, camera);
		if(file.isFile()) {
			try {
				return new WhiteBalance(new JSONObject(FileUtils.readFile(file)));
			} catch (JSONException | IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static List<SubDeviceId> getExtraXyDimensionDevices() {
		return getMicroscopeConfig().getExtraXyDimensionDevices();
	}

	/**
	 * Returns the first calibration in list order that is an instance of the class, subclasses
	 * included, or null when none matches or before initialize has filled the list.
	 */
	public static <T extends ChartCalibration> T getChartCalib(Class<T> clazz) {
		for (ChartCalibration calib : chartCalibs) {
			if (clazz.isInstance(calib)) {
				return clazz.cast(calib);
			}
		}
		return null;
	}

	public static boolean isTriggerLiveAvailable() {
		return getMicroscopeConfig().isTriggerLiveAvailable();
	}

	public static File getChannelsDirectory() {
		// Before applyConfig runs, or after uninit, this is the default "channels" folder under
		// the working directory.
		return channelsDirectory == null ? CHANNELS_DIRECTORY_DEFAULT : channelsDirectory;
	}

	public static File getVeltaLioDirectory() {
		// Falls back to the default "complexProtocols" folder under the working directory whenever
		// the field is null.
		return complexAcquisitionDirectory == null ? COMPLEX_ACQUISITION_DIRECTORY_DEFAULT : complexAcquisitionDirectory;
	}

}
