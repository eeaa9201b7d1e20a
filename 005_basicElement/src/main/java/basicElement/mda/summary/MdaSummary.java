/*
 * Holds one multi-dimensional acquisition plan. It has fixed dimension summaries (channels,
 * positions, mosaic, time, focus, frap), extra dimensions built from settings or JSON, virtual
 * dimensions, three acquisition modifiers (autofocus, background stabilisation, Python script) and
 * save settings. Most mutators rebuild sortedDimensions, which holds the used dimensions ordered
 * by their index, and that order decides how dimensions nest when images are generated.
 * refreshAllSummaries loads the plan from JSON and toJson writes back the same keys. A typical run
 * calls toCommandGenerationForm to add virtual channels and positions, then resetImageParams to
 * build per-device managers, then getNewImageParams, which walks sortedDimensions recursively into
 * a cached ImageParameterSequence that modifiers adjust and tags mark.
 */
package basicElement.mda.summary;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.device.DeviceUtils;
import basicElement.device.calibration.stage.ContinuousAcqCalibration;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.displaySettings.ExtraDimensionSettings;
import basicElement.displaySettings.NameGenerator;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageCollectionImpl;
import basicElement.mda.summary.DimensionSummary.DimensionDeviceParameterMap;
import basicElement.mda.summary.notDefParamManager.FocusByMosaicParamManager;
import basicElement.mda.summary.notDefParamManager.FocusByPositionGroupParamManager;
import basicElement.mda.summary.notDefParamManager.NotDefinedParamManager;
import basicElement.mda.summary.notDefParamManager.SimpleDeviceParamManager;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.api.ChildStatusParam;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.ModifiableStatusParam;
import com.galrolia.api.ParentStatusParam;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.config.iis.devices.camera.CameraAcquisitionMode;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.collection.CollectionOfCollections;
import com.galrolia.utils.json.JsonGetter;
import com.galrolia.utils.lang.Pair;

import controller.TabSelecterCtrl;
import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.mda.AxisProvider;
import controller.configuration.settings.SettingsCtrl;
import controller.postAcquisition.mda.ImageParameterSequence;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import main.application.FeaturesManager;
import main.application.GalroliaFeatureException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import view.configuration.mda.StackOrderMode;
import view.configuration.mda.StackReferenceMode;
import view.displaySettings.MdaTiffName;
import view.displaySettings.ScriptSettings;
import view.displaySettings.StackTiffName;

/**
 * Acts as the axis provider and as the factory for status parameters that no dimension defines,
 * through the per-device managers in notDefinedParamManagerMap.
 */
public class MdaSummary implements Cloneable, AxisProvider, StatusParamProvider{
	/**
	 * JSON key for the sub-name, read in refreshAllSummaries and written in toJson.
	 */
	private static final String SUB_NAME = "SubName";


	/**
	 * JSON keys for the extra-parameter array: each element needs both an Index and a Param entry
	 * to be loaded.
	 */
	private static final String EXTRA_PARAM_FIELD = "ExtraParam";
	private static final String PARAM_FIELD = "Param";
	private static final String INDEX_FIELD = "Index";
	/**
	 * JSON key of the array holding the extra dimensions in minMaxDims.
	 */
	private static final String DEVICE_MIN_MAX_DIMENSIONS = "deviceMinMaxDimensions";
	
	private	ChannelSummary channels = null;
	private	MultiPositionsSummary positions = null; // X and Y , several params...
	private	MosaicSummary mosaic = null;
	private	TimeSummary time = null; // Time, several params
	private	FocusSummary focus = null; // Z , from xy to z, several param
	/**
	 * Extra dimensions; updateExtraIndexes gives each one an extra IndexType from its list
	 * position, and getDimension can reach only the first two.
	 */
	private	List<DimensionSummary> minMaxDims = new ArrayList<>();	
	/**
	 * Dimensions added at run time through addVirtualDimension; they take part in sorting but are
	 * neither serialised nor copied by the copy constructor.
	 */
	private List<DimensionSummary> virtualDimensions = new ArrayList<>();
	private	SaveSummary save = null;
	private AutoFocusSummary autofocus;
	private BackgroundStabilisationModifier backgroundStab;
	private PythonScriptAcquisitionModifier pythonScript;
	private FrapSummary frap;

	/**
	 * Rebuilt by refreshSortedList from the non-null, used dimensions, ascending by getIndex; the
	 * first element is the outermost loop in getNewImageParamsRec and the last one produces the
	 * images.
	 */
	public List<DimensionSummary> sortedDimensions = new ArrayList<>();

	
	/**
	 * Together with suffix, forms getDirName.
	 */
	protected String name = "";
	private String subName = ""; 
	public int suffix = 0;
	/**
	 * Cameras used when channels are not used; getCameras, getCameraNumber and the virtual channel
	 * built in toCommandGenerationForm read it.
	 */
	private List<String> mainCamera = new ArrayList<>(); // cameras used when no channel is defined
	public long totalDuration;
	public long totalExposure;
	/**
	 * Stays null until initTimeLapse runs, so getTotalSequenceNumber must not be called before it.
	 */
	List<SequenceNumAndImageNumber> seqNumImageNb; // prepared when timeLapse only
	/**
	 * Non-zero values produce a directory suffix in getImageDirSuffix.
	 */
	private int summaryNum;
	private int scenarioOffset;

	private boolean active = true;
	/**
	 * When false, generated images get ImageType.NO_IMAGE instead of SEQUENCE.
	 */
	private boolean imageTaken = true;
	
	/**
	 * Preset to apply per image index; the static modifier replaces an image's status with the
	 * preset's status when the index matches.
	 */
	private Map<ImageIndex, PresetChannel> extraParamMap = new HashMap<>();
	
	private AxisEditorParams axis;
	/**
	 * Per-device managers for parameters that no dimension sets; filled by resetImageParams,
	 * setParamManagers or lazily by the getStatusParam and createModifiableStatusParam overrides.
	 */
	private Map<SubDeviceId, NotDefinedParamManager> notDefinedParamManagerMap = new HashMap<>();
	/**
	 * Counter shared with every manager created here; set by resetImageParams or setParamManagers.
	 */
	private AtomicLong modifiableParamCounter;
	
	/**
	 * Cache of the last generated sequence; getNewImageParams returns it without regard to its
	 * arguments until resetImageParams or setNewImageParams replaces it.
	 */
	private ImageParameterSequence newImageParams;
	private String description;
	private static final String COMMENT = "";
	/**
	 * JSON key naming the kind of each extra dimension, parsed with ExtraDimensionType.valueOf.
	 */
	public static final String DISPLAY_TYPE = "DisplayType";
	
	/**
	 * Deep-copies every sub-summary through its clone, but shares the axis, the main camera list,
	 * the cached image sequence and the manager objects, which are copied into this object's own
	 * map. Fields not assigned here, such as the extra-parameter map, virtual dimensions,
	 * description and scenario offset, start at their defaults.
	 */
	protected MdaSummary(MdaSummary summary){
		channels = summary.channels == null ? null : summary.channels.clone();
		positions = summary.positions == null ? null : summary.positions.clone();
		time = summary.time == null ? null : summary.time.clone();
		focus= summary.focus == null ? null : summary.focus.clone();
		// The setters used for the modifiers also point them back at this copy.
		setAutofocus(summary.autofocus == null ? null : summary.autofocus.clone());
		setBackgroundStab(summary.backgroundStab == null ? null : summary.backgroundStab.clone());
		setPythonScript(summary.pythonScript == null ? null : summary.pythonScript.clone());
		mosaic= summary.mosaic == null ? null : summary.mosaic.clone();
		frap = summary.frap == null ? null : summary.frap.clone();
		for (DimensionSummary minMaxSum: summary.minMaxDims)
			minMaxDims.add(minMaxSum.clone());
		save = summary.getSave() == null ? null : summary.getSave().clone();
		name = summary.name;
		subName = summary.subName;
		suffix = summary.suffix;
		summaryNum = summary.summaryNum;
		setMainCamera(summary.mainCamera);
		axis = summary.axis;
		// Points each cloned dimension at this copy; the clones would otherwise still report the
		// source summary as their owner.
		for (DimensionSummary sum: getAllDimensions())
			sum.setMdaSummary(this);
		imageTaken = summary.imageTaken;
		active = summary.active;
		notDefinedParamManagerMap.putAll(summary.notDefinedParamManagerMap);
		
		newImageParams = summary.newImageParams;
		// Needed because sortedDimensions starts empty in a new object.
		refreshSortedList();
	}
	
	/**
	 * No save summary is given here, so getSave stays null until setSave is called.
	 */
	public MdaSummary(ChannelSummary channel, MultiPositionsSummary position, TimeSummary time, FocusSummary focus, AutoFocusSummary autofocus, BackgroundStabilisationModifier bkgStab, PythonScriptAcquisitionModifier pythonScript, FrapSummary frap, MosaicSummary mosaic, List<DimensionSummary> minMaxDims){
		setDimensionSummaries(channel, position, time, focus, autofocus, bkgStab, pythonScript, frap, mosaic, minMaxDims, null);
	}
		
	/**
	 * With false, every summary stays null, and most methods that read channels, time, focus,
	 * positions or mosaic need them set first.
	 */
	public MdaSummary(boolean initialize){
		if (initialize)
		    setDimensionSummaries(new ChannelSummary(), new MultiPositionsSummary(), new TimeSummary(), new FocusSummary(), new AutoFocusSummary(), new BackgroundStabilisationModifier(), new PythonScriptAcquisitionModifier(), new FrapSummary(), new MosaicSummary(), Collections.emptyList(), createDefaultSave());
	}
	
	/**
	 * Builds an extra dimension with default values for each setting whose type is available.
	 * Min/max, time and multi-device types need at least one device id and are skipped otherwise;
	 * repetition and Sparq dimensions need none.
	 */
	public MdaSummary(Collection<ExtraDimensionSettings> extraDimensions) {
		List<DimensionSummary> minMaxSummaries = new ArrayList<>();
		for (ExtraDimensionSettings extraDim: extraDimensions) {
			List<SubDeviceId> deviceIds = extraDim.getDeviceIds();
			String dimName = extraDim.getName();
			ExtraDimensionType displayType = extraDim.getDisplayType();
			if (!displayType.isOptionAvailable())
				continue;
			switch (displayType) {
			case MinMaxDimension:
				// Only the first device id drives a min/max dimension.
				if (deviceIds  != null && !deviceIds.isEmpty())
					minMaxSummaries.add(new DeviceMinMaxSummary(dimName, deviceIds.get(0), 0, 0, 0, 1, false, StackReferenceMode.TOP_AND_BOTTOM, false, StackOrderMode.BOTTOM_TO_TOP));
				break;
			case TimeDimension:
				if (deviceIds  != null && !deviceIds.isEmpty())
					minMaxSummaries.add(new ExtraDimensionTimeSummary(dimName,0,0,0,false, false));
				break;
			case MultiDeviceTableDimension:
				if (deviceIds  != null && !deviceIds.isEmpty())
					minMaxSummaries.add(new MultiDeviceDimensionSummary(dimName, deviceIds, new ArrayList<>(), 0,false));
				break;
			case RepetitionDimension:
				minMaxSummaries.add(new RepetitionDimensionSummary(dimName, 0, 0, false));
				break;
			case SparqDimension:
				minMaxSummaries.add(new SparqDimensionSummary(dimName, SparqAcquisitionMode.DYNAMIC_FAST_MODE, 1, 1, -1, false, 0, false));
			default:
				break;
			}
		}
		
	    setDimensionSummaries(new ChannelSummary(), new MultiPositionsSummary(), new TimeSummary(), new FocusSummary(), new AutoFocusSummary(), new BackgroundStabilisationModifier(), new PythonScriptAcquisitionModifier(), new FrapSummary(), new MosaicSummary(), minMaxSummaries, createDefaultSave());
	}
	
	/**
	 * Replaces every summary at once, rebuilds and renumbers the extra list, attaches all parts to
	 * this summary and refreshes the sorted list.
	 */
	void setDimensionSummaries(ChannelSummary channels, MultiPositionsSummary positions, TimeSummary time, FocusSummary focus, AutoFocusSummary autofocus, BackgroundStabilisationModifier bkgStab, PythonScriptAcquisitionModifier pythonScript, FrapSummary frap, MosaicSummary mosaic, List<? extends DimensionSummary> newDeviceMinMax, SaveSummary save) {
		this.channels = channels;
		this.positions = positions;
		this.time = time;
		this.focus= focus;
		// The modifiers are assigned directly rather than through their setters, so they are
		// attached to this summary further down.
		this.autofocus = autofocus;
		this.backgroundStab = bkgStab;
		this.pythonScript = pythonScript;
		this.mosaic = mosaic;
	    this.frap = frap;
	    minMaxDims.clear();
	    minMaxDims.addAll(newDeviceMinMax);
	    // Must run after the extra list is replaced so each extra's index type matches its new
	    // position.
	    updateExtraIndexes();
	    setSave(save);

		// getAllDimensions does not contain the modifiers, so they are attached separately below.
		for (DimensionSummary sum: getAllDimensions())
			sum.setMdaSummary(this);
		if (autofocus != null)
			autofocus.setMdaSummary(this);
		if (backgroundStab != null)
			backgroundStab.setMdaSummary(this);
		if (pythonScript != null)
			pythonScript.setMdaSummary(this);
		refreshSortedList();
	}
	
	/**
	 * Assigns getExtraIndex(0), (1), (2)… in list order; every element of minMaxDims must be an
	 * ExtraDimensionSummary or the cast throws.
	 */
	private void updateExtraIndexes() {
		int index = 0;
		for (DimensionSummary minMaxDim: minMaxDims) {
			((ExtraDimensionSummary)minMaxDim).setIndexType(IndexType.getExtraIndex(index));
			index++;
		}
	}
	
	protected SaveSummary createDefaultSave() {
		return new SaveSummary(false, null, MdaTiffName.DEFAULT_ALL_IN_ONE, StackTiffName.DEFAULT_GENERATOR);
	}

	/**
	 * List.sort is stable, so dimensions with equal indexes keep the getAllDimensions order: time,
	 * frap, focus, positions, channels, mosaic, extras, virtual. A virtual channel given index -1
	 * in toCommandGenerationForm sorts first and becomes the outermost loop.
	 */
	public void refreshSortedList() {
		sortedDimensions.clear();
		addAllDimensionToList();
		sortedDimensions.sort((dim1,dim2)->Integer.compare(dim1.getIndex(), dim2.getIndex()));
	}
	
	/**
	 * Copies the given entries, so later changes to the caller's map have no effect here.
	 */
	public void setExtraParam(Map<ImageIndex, PresetChannel> extraParamMap) {
		this.extraParamMap.clear();
		this.extraParamMap.putAll(extraParamMap);
		refreshSortedList();
	}
	
	protected void  addDimensionToList(DimensionSummary dim){
		// Skips null and unused dimensions, and any already present by equals.
		if ( dim != null && dim.isUsed() && !sortedDimensions.contains(dim))
			sortedDimensions.add(dim);
	}
	
	/**
	 * Fixed order of the six built-in dimensions followed by extras and virtual ones; entries may
	 * be null when a summary is unset.
	 */
	public List<DimensionSummary> getAllDimensions(){
		List<DimensionSummary> dims = new ArrayList<>(minMaxDims.size()+7);
		Collections.addAll(dims, time, frap, focus, positions, channels, mosaic);
		dims.addAll(minMaxDims);
		dims.addAll(virtualDimensions);
		return dims;
	}
	
	protected void addVirtualDimension(DimensionSummary dim) {
		virtualDimensions.add(dim);
		refreshSortedList();
	}
	
	protected void removeVirtualDimension(DimensionSummary dim) {
		virtualDimensions.remove(dim);
		refreshSortedList();
	}
	
	/**
	 * Only appends; refreshSortedList clears and sorts around this call.
	 */
	protected void addAllDimensionToList(){
		for (DimensionSummary sum: getAllDimensions())
			addDimensionToList(sum);
	}
	
	/**
	 * MainCamera must be present, since get throws JSONException when it is missing. A string
	 * becomes a one-item list, an array is read element by element, and any other type gives an
	 * empty list.
	 */
	public void refreshAllSummaries(JSONObject config) throws JSONException{
		Object cameras = config.get("MainCamera");
		ArrayList<String> mainCameras = new ArrayList<>();
		if (cameras instanceof String) {
			mainCameras.add((String)cameras);
		}else if(cameras instanceof JSONArray){
			JSONArray arrayJson = (JSONArray)cameras;
			for (int i=0; i<arrayJson.length(); i++){
				mainCameras.add(arrayJson.getString(i));
			}

		}		
		// active is set twice: first from used here, then overwritten from Active near the end,
		// whose default is true, so Active decides the final value.
		setActive(JsonGetter.getBoolean(config, "used",true));
		setSubName(config.has(SUB_NAME) ? config.getString(SUB_NAME) : "");
		setMainCamera(mainCameras);
		// Dimensions missing from the config are reset.
		refreshSummary(channels, config,"channels");
		refreshSummary(time, config,"time");
		refreshSummary(positions, config,"positions");
		refreshSummary(focus, config,"focus");
		// The three modifiers use the other overload, so a missing key leaves their previous
		// settings in place.
		refreshSummary(autofocus, config, "autofocus");
		refreshSummary(backgroundStab, config, "backgroundStabilization");
		refreshSummary(pythonScript, config, "PythonScript");
		refreshSummary(frap, config, "frap");
		refreshSummary(mosaic, config, "mosaic");	
		
		// Extras are rebuilt from scratch; entries without a DisplayType, with an unavailable type
		// or one that throws while parsing are left out. PositionDimension is accepted here
		// although the settings constructor does not build it.
		minMaxDims.clear();
		JSONArray deviceMinMaxDimJson = config.optJSONArray(DEVICE_MIN_MAX_DIMENSIONS);

		if (deviceMinMaxDimJson != null) {
			for (int i=0; i<deviceMinMaxDimJson.length(); i++){
				JSONObject dimJson = deviceMinMaxDimJson.getJSONObject(i);
				if (dimJson.has(DISPLAY_TYPE))
					try {
							ExtraDimensionType displayType = ExtraDimensionType.valueOf(dimJson.getString(DISPLAY_TYPE));
							if (!displayType.isOptionAvailable())
								continue;
							switch (displayType) {
							case MinMaxDimension:
								minMaxDims.add(new DeviceMinMaxSummary(dimJson));break;
							case TimeDimension:
								minMaxDims.add(new ExtraDimensionTimeSummary(dimJson));break;
							case MultiDeviceTableDimension:
								minMaxDims.add(new MultiDeviceDimensionSummary(dimJson));break;
							case RepetitionDimension:
								minMaxDims.add(new RepetitionDimensionSummary(dimJson));break;
							case SparqDimension:
								minMaxDims.add(new SparqDimensionSummary(dimJson));break;
							case PositionDimension:
								minMaxDims.add(new ExtraMultiPositionsSummary(dimJson));break;
							default:
								break;
							}
					}
				catch(Exception e) {}

			}
		}
		// Renumbers after the rebuild, because dropped entries shift later ones down.
		updateExtraIndexes();

		// Without an Axis entry the default axis from DeviceUtils is used.
		if (config.has("Axis"))
			axis = new AxisEditorParams(config.getJSONObject("Axis"));
		else
			axis = DeviceUtils.getDefaultAxis();

		// Entries lacking Index or Param are skipped; two entries with the same index leave the
		// later one in the map.
		extraParamMap.clear();
		if (config.has(EXTRA_PARAM_FIELD)) {
			JSONArray extraParamArray = config.getJSONArray(EXTRA_PARAM_FIELD);
			for (int i=0; i<extraParamArray.length(); i++) {
				JSONObject extraParamJson = extraParamArray.getJSONObject(i);
				if (extraParamJson.has(INDEX_FIELD) && extraParamJson.has(PARAM_FIELD)) {
					ImageIndex index = new ImageIndex(extraParamJson.get(INDEX_FIELD));
					PresetChannel param = new PresetChannel(extraParamJson.getJSONObject(PARAM_FIELD));
					extraParamMap.put(index, param);
				}
			}
		}
		// Runs before the save update so the sorted list reflects the freshly loaded dimensions.
		refreshSortedList();
		
		if (config.has("save"))
			getSave().update(config.getJSONObject("save"));
		active = config.optBoolean("Active", true);
		imageTaken = config.optBoolean("TakeImage", true);
		description = config.optString("Description", null);
	}
	
	public void setAxis(AxisEditorParams axis) {
		this.axis = axis;
	}
	
	@Override
	public AxisEditorParams getAxis() {
		return axis;
	}
	
	/**
	 * Missing key resets the dimension to its defaults.
	 */
	protected void refreshSummary(DimensionSummary dim, JSONObject config, String dimName) throws JSONException{
		if (config.has(dimName))
			dim.update(config.getJSONObject(dimName));
		else
			dim.reset();
	}
	
	/**
	 * Missing key keeps the modifier's current settings.
	 */
	protected void refreshSummary(AcquisitionModifier dim, JSONObject config, String dimName) throws JSONException{
		if (config.has(dimName))
			dim.update(config.getJSONObject(dimName));
	}
	
	/**
	 * Counts BLANK_IMAGE and SEQUENCE entries in the generated sequence. It fills the
	 * image-parameter cache with null summaries and sequence 0, which later calls to
	 * getNewImageParams then reuse. A GalroliaException returns the count reached so far.
	 */
	public int getSequenceImageNumber(){
		int count = 0;
		try {
			for (SimpleImageParameters imageParam: getNewImageParams(null,0).getEffectiveSequenceList()) {
				if (imageParam.getImageType() == ImageType.BLANK_IMAGE || imageParam.getImageType() == ImageType.SEQUENCE)
					count++;
			}
		} catch (GalroliaException e) {
			e.printStackTrace();
		}
		return count;
	}	
	
	/**
	 * Resets only channels, time, positions and focus; the mosaic, frap, extras and modifiers keep
	 * their values.
	 */
	public void reset(){
		channels.reset();
		time.reset();
		positions.reset();
		focus.reset();
	}
	
	@Override 
	public MdaSummary clone(){
		return new MdaSummary(this);
	}
	
	/**
	 * Reaches only the used dimensions in sortedDimensions.
	 */
	void clearSetSequenceLocalVar() {
		for (DimensionSummary dim: sortedDimensions)
			dim.clearSetSequenceLocalVar();
	}
	
	/**
	 * Writes the keys read by refreshAllSummaries. MainCamera is always an array, and used and
	 * Active both carry the active flag. org.json drops a key put with a null value, so a null
	 * description is omitted.
	 */
	public JSONObject toJson() throws JSONException{	
		JSONObject res = new JSONObject();
		
		if (time != null)
			res.put("time",time.toJson());
		
		if (positions != null)
			
			res.put("positions", positions.toJson());
		if (focus != null)
			res.put("focus", focus.toJson());
		if (channels != null)
			res.put("channels", channels.toJson());
		
		if (autofocus != null)
			res.put("autofocus",autofocus.toJson());
				
		if (frap != null)
			res.put("frap",frap.toJson());	
		
		if (mosaic != null)
			res.put("mosaic",mosaic.toJson());
		
		if (backgroundStab != null)
			res.put("backgroundStabilization",backgroundStab.toJson());
		
		if (pythonScript != null)
			res.put("PythonScript",pythonScript.toJson());
		
		JSONArray minMaxDimsJson = new JSONArray();
		for (DimensionSummary deviceDim: minMaxDims)
		    minMaxDimsJson.put(deviceDim.toJson());
		res.put(DEVICE_MIN_MAX_DIMENSIONS, minMaxDimsJson);
		
		if (getSave() != null)
			res.put("save", getSave().toJson());
		
		if (axis != null)
			res.put("Axis", axis.toJson());
		
		res.put("MainCamera", new JSONArray(mainCamera));
		res.put("used",this.isActive());
		res.put(SUB_NAME, getSubName());
		res.put("Active", active);
		res.put("TakeImage", imageTaken);
		res.put("Description", description);
		return res;
	}
	
	/**
	 * True only when every used dimension reports itself time-lapse compatible and no modifier is
	 * used; with no used dimensions and no modifiers it is true.
	 */
	public boolean isTimeLapse(){
		for (DimensionSummary dim: sortedDimensions)
			if (!dim.isTimeLapse())
				return false;
		for (AcquisitionModifier modifier: getAcqModifiers())
			if (modifier.isUsed())
				return false;
		return true;
	}
	
	public boolean exposureSpecified() {
		return channels.isUsed() && channels.exposureUsedOnce();
	}
	
	/**
	 * Needs focus and channels both used and the channel summary's zSeriesUsed flag set.
	 */
	public boolean isFocusVariable(){	
		return focus != null && focus.isUsed() && channels != null && channels.isUsed() && channels.zSeriesUsed;
	}
	
	/**
	 * For example name "run" with suffix 2 gives "run_2"; suffix 0 gives "run".
	 */
	public String getDirName(){
		return name + (suffix==0 ? "" : "_"+suffix);
	}
	
	/**
	 * Compares every camera with the first one on width, height, bytes per pixel and bit depth,
	 * and stops at the first mismatch. When channels are not used it returns false. When channels
	 * are used, getCameras must be non-empty, because next() on an empty iterator throws
	 * NoSuchElementException.
	 */
	public boolean useSeveralCameras(){
		boolean sameCamera = true;
		if (channels.isUsed()){
			Set<String> cameras = getCameras();
			Iterator<String> iterator = cameras.iterator();
			String cameraName = iterator.next();
			Camera camera = AllDevices.getCameraManager().getCameraDevice(cameraName);
			while (sameCamera && iterator.hasNext()){
				String otherCameraName = iterator.next();			
				Camera otherCamera = AllDevices.getCameraManager().getCameraDevice(otherCameraName);
				sameCamera = camera.getImageWidth() == otherCamera.getImageWidth()
						&& camera.getImageHeight()== otherCamera.getImageHeight()
						&& camera.getBytesPerPixel() == otherCamera.getBytesPerPixel()
						&& camera.getImageBitDepth() == otherCamera.getImageBitDepth();
			}
		}
		return !sameCamera;
	}
	
	/**
	 * Prepending reverses sortedDimensions, so the innermost loop comes first. For example, time,
	 * channels and focus sorted in that order give the focus name, then the channel name, then the
	 * time name. XY dimensions are left out. Channels, time and focus, when unused, are appended
	 * in that order, so each of the three letters appears once.
	 */
	public String getIJOrder(){
		String res = "";
		for (DimensionSummary dim: sortedDimensions)
			if (! (dim instanceof XYDimensionSummary) )
				res = dim.getIJName() + res;
		if (!channels.isUsed())
			res += channels.getIJName();
		if (!time.isUsed())
			res += time.getIJName();
		if (!focus.isUsed())
			res += focus.getIJName();
		return res;
	}
	
	/**
	 * Same order as getIJOrder with the xy prefix in front.
	 */
	public String getOmeroOrder(){
		return "xy"+getIJOrder();
	}
	
	/**
	 * Keeps the caller's list itself, so later changes to it show through here.
	 */
	public void setMainCamera(List<String> mainCamera2) {
		mainCamera = mainCamera2;		
	}
	
	public List<String> getMainCamera(){
		return mainCamera;
	}

	/**
	 * Channel cameras when channels are used, otherwise the main cameras, plus the cameras of
	 * every used modifier; the set removes duplicates.
	 */
	public Set<String> getCameras(){
		Set<String> res = new HashSet<>();
		if (channels != null && channels.isUsed()) {
			for (ChannelObjSummary chan: channels.channelList)
				res.addAll(chan.cameraList);
		}else // no channel, acq is based on current camera
			res.addAll(mainCamera);

		for (AcquisitionModifier modifier: getAcqModifiers())
			res.addAll(modifier.getCameraList());

		return res;
	}
	
	/**
	 * Position count comes from positions, else mosaic, else 1. Keys carry the position, plus the
	 * channel when channels are used; for example 3 positions with 2 channels give 6 entries.
	 * Without channels each position gets the default LUT scaled 0 to 1.
	 */
	public Map<ImageIndex,ScaleAndLut> getLuts(){
		Map<ImageIndex,ScaleAndLut> sals = new HashMap<>();
		int positionNumber;
		if (positions.isUsed())
			positionNumber = positions.getPositions().size();
		else if (mosaic.isUsed())
			positionNumber = mosaic.getMosaicElems().size();
		else
			positionNumber = 1;
		
		for (int posIndex = 0 ;posIndex < positionNumber; posIndex++) {
			if (channels == null || !channels.isUsed()) {
				ImageIndex imageIndex = new ImageIndex();
				imageIndex.set(IndexType.position,posIndex);
				sals.put(imageIndex, new ScaleAndLut(0, 1, ScaleAndLut.defaultLUT));
			}else {
				int chanIndex = 0;
				for (ChannelObjSummary chan: channels.getChannelList()){
					ImageIndex imageIndex = new ImageIndex();
					imageIndex.set(IndexType.position,posIndex);
					imageIndex.set(IndexType.channel,chanIndex);
					sals.put(imageIndex, new ScaleAndLut(chan.getLut()));
					chanIndex++;
				}
			}
		}
		return sals;
	}
	
	public void doPreTimeLapseAction(){
		for (DimensionSummary sum: sortedDimensions)
			sum.doPreTimeLapseAction();
	}
	
	public ChannelSummary getChannels() {
		return channels;
	}
	public MultiPositionsSummary getPositions() {
		return positions;
	}
	public TimeSummary getTime() {
		return time;
	}
	public FocusSummary getFocus() {
		return focus;
	}
	public FrapSummary getFrap() {
		return frap;
	}
	public AutoFocusSummary getAutofocus() {
		return autofocus;
	}
	/**
	 * Read-only view: changes must go through refreshAllSummaries or setDimensionSummaries so the
	 * extra indexes stay numbered.
	 */
	public List<DimensionSummary> getMinMaxDims() {
		return Collections.unmodifiableList(minMaxDims);
	}
	/**
	 * Each setter detaches the previous summary, stores the new one and attaches it; none
	 * refreshes sortedDimensions, so callers needing the new order call refreshSortedList.
	 */
	public void setChannels(ChannelSummary channels) {
		if (this.channels!=null)
			this.channels.setMdaSummary(null);
		this.channels = channels;
		if (this.channels!=null)
			this.channels.setMdaSummary(this);
	}
	public void setPositions(MultiPositionsSummary positions) {
		if (this.positions!=null)
			this.positions.setMdaSummary(null);
		this.positions = positions;
		if (this.positions!=null)
			this.positions.setMdaSummary(this);
	}
	public void setMosaic(MosaicSummary mosaic) {
		if (this.mosaic!=null)
			this.mosaic.setMdaSummary(null);
		this.mosaic = mosaic;
		if (this.mosaic!=null)
			this.mosaic.setMdaSummary(this);
	}
	public void setTime(TimeSummary time) {
		if (this.time!=null)
			this.time.setMdaSummary(null);
		this.time = time;
		if (this.time!=null)
			this.time.setMdaSummary(this);
	}
	public void setFocus(FocusSummary focus) {
		if (this.focus!=null)
			this.focus.setMdaSummary(null);
		this.focus = focus;
		if (this.focus!=null)
			this.focus.setMdaSummary(this);
	}
	public void setFrap(FrapSummary frap) {
		if (this.frap!=null)
			this.frap.setMdaSummary(null);
		this.frap = frap;
		if (this.frap!=null)
			this.frap.setMdaSummary(this);
	}
	public void setAutofocus(AutoFocusSummary autofocus) {
		if (this.autofocus!=null)
			this.autofocus.setMdaSummary(null);
		this.autofocus = autofocus;
		if (this.autofocus!=null)
			this.autofocus.setMdaSummary(this);
	}
	public void setBackgroundStab(BackgroundStabilisationModifier backgroundStab) {
		if (this.backgroundStab!=null)
			this.backgroundStab.setMdaSummary(null);
		this.backgroundStab = backgroundStab;
		if (this.backgroundStab!=null)
			this.backgroundStab.setMdaSummary(this);
	}
	public PythonScriptAcquisitionModifier getPythonScript() {
		return pythonScript;
	}
	public void setPythonScript(PythonScriptAcquisitionModifier pythonScript) {
		if (this.pythonScript!=null)
			this.pythonScript.setMdaSummary(null);
		this.pythonScript = pythonScript;
		if (this.pythonScript!=null)
			this.pythonScript.setMdaSummary(this);
	}

	public BackgroundStabilisationModifier getBackgroundStab() {
		return backgroundStab;
	}
	public SaveSummary getSave() {
		return save;
	}

	
	/**
	 * Null when no save summary is set.
	 */
	public NameGenerator getEffNameGenerator() {
		return save != null ? save.getNameGenerator() : null;
	}

	/**
	 * Unlike the dimension setters, this does not link the save summary back to this object.
	 */
	public void setSave(SaveSummary save) {
		this.save = save;
	}

	/**
	 * Builds a single entry numbered 1. For example 5 sequence images with 2 cameras give 10
	 * images; getSequenceImageNumber may fill the image-parameter cache along the way.
	 */
	public void initTimeLapse(){
		seqNumImageNb = new ArrayList<>();
		int imageNumber = getSequenceImageNumber() * getCameraNumber();
		seqNumImageNb.add(new SequenceNumAndImageNumber(1, imageNumber, this));
	}
	
	/**
	 * Turns the plan into the form used for command generation. Missing channel and position
	 * dimensions become virtual ones, mosaic tiles get calibrations and positions get a default
	 * focus, and then every dimension converts itself.
	 */
	public void toCommandGenerationForm() {
		// Without channels, a virtual channel built from the main cameras and the current preset
		// is used; index -1 makes it sort before every other dimension.
		if (!channels.isUsed()) {
			SettingsCtrl settingsCtrl = TabSelecterCtrl.getSettingsCtrl();
			PresetChannel presetElements = settingsCtrl.getCurrentPresetChannel();
			channels.setVirtualChannel(mainCamera, presetElements);
			channels.setUsed(true);
			channels.setIndex(-1);
		}
		channels.splitMultiImagePerTriggCameras();

		// Calibration is taken from the first channel's camera and preset; without channel 0 or
		// without a mosaic calibration the tiles are left unchanged.
		if (mosaic.isUsed()) {
			ChannelObjSummary channelObj = channels.getChannelObj(0);
			if (channelObj != null) {
				Camera camera = AllDevices.getCamera(channelObj.getCameraName());
				MosaicCalibration mosaicCalibration = DeviceUtils.getMosaicCalibration(axis, camera, channelObj.getEffectivePresetChannel());
				ContinuousAcqCalibration continuousAcqCalibration = DeviceUtils.getContinuousAcqCalibration();
				if (mosaicCalibration != null) {
					for (MosaicElem mosaicElem : mosaic.getMosaicElems()) {
						mosaicElem.setCalibrations(mosaicCalibration, continuousAcqCalibration);
					}
				}
			}
		}

		// z is the focus centre when focus is used, else the focus device's current value; it
		// stays null when neither is available.
		Object z = null;
		if (focus.isUsed()) {
			z = focus.getCenter();
		}
		else {
			Device focusDevice = AllDevices.getDevice(axis.getFocusAxis());
			if (focusDevice != null)
				z = focusDevice.getValue();
		}
		// In both branches, when neither positions nor mosaic is used, one virtual position at
		// index -1 is built from the current stage place, with z added when known. Only the second
		// branch fills z into existing positions or mosaic tiles.
		if (!focus.isUsed() && ! channels.isUsed()) {
			if (!positions.isUsed() && !mosaic.isUsed()) {
				positions.setVirtual(true);
				positions.setUsed(true);
				positions.setIndex(-1);
				positions.getPositions().clear();
				PositionObj pos = DeviceUtils.updateAndCreatePositionObj(getAxis());
				if (z != null)
					pos.put(axis.getFocusAxis(), z);
				positions.getPositions().add(pos);
			}
		}
		else {
			if (!positions.isUsed() && !mosaic.isUsed()) {
				positions.setVirtual(true);
				positions.setUsed(true);
				positions.setIndex(-1);
				positions.getPositions().clear();
				PositionObj pos = DeviceUtils.updateAndCreatePositionObj(getAxis());
				if (z != null)
					pos.put(axis.getFocusAxis(), z);
				positions.getPositions().add(pos);
			}
			else if (positions.isUsed())
				updateDefaultZ(positions, z);
			else if (mosaic.isUsed())
				updateDefaultZ(mosaic, z);
		}
		
		// Every extra time dimension is given timer index 1.
		int timeDeviceIdx = 1;
		for (DimensionSummary dimension: minMaxDims) {
			if (dimension instanceof ExtraDimensionTimeSummary) {
				ExtraDimensionTimeSummary timeSummary = (ExtraDimensionTimeSummary) dimension;
				timeSummary.setTimeDeviceIdx(timeDeviceIdx);
			}
		}
		
		// The sorted list is rebuilt afterwards because conversion may change which dimensions are
		// used and their indexes.
		for (DimensionSummary sum: getAllDimensions())
			sum.toCommandGenerationForm();
		refreshSortedList();
	}
	
	/**
	 * Sets z only on positions whose focus entry is absent or unused; it does nothing without a
	 * focus axis or a z value.
	 */
	private void updateDefaultZ(XYDimensionSummary xySummary, Object z) {
		if (axis.getFocusAxis() != null && z != null) {
			for (PositionObj pos: xySummary.getPositions()) {
				ChannelElement focusParam = pos.get(axis.getFocusAxis());
				if (focusParam == null || !focusParam.isUsed())
					pos.put(axis.getFocusAxis(), z);
			}
		}
	}
	
	/**
	 * Refreshes afterwards for the same reason as toCommandGenerationForm.
	 */
	public void toAcquisitionForm() {
		for (DimensionSummary sum: getAllDimensions())
			sum.toAcquisitionForm();
		refreshSortedList();
	}
	
	public void toVisualizationForm() {
		for (DimensionSummary sum: getAllDimensions())
			sum.toVisualizationForm();
	}
	
	/**
	 * Real channels each name their own camera, so a sequence counts as one camera; virtual or
	 * unused channels fall back to the number of main cameras.
	 */
	public int getCameraNumber(){ // for time lapse generation
		if (channels.isUsed() && !channels.isVirtual())
			return 1;
		return mainCamera.size();
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void createDirectories() {
		// Only when saving to disk; the result of mkdirs is not checked.
		if (save != null && save.saveOnDisk)			
			new File(save.path).mkdirs();
	}

	/**
	 * For example summaryNum 3 gives "_3" and 0 gives "".
	 */
	public String getImageDirSuffix() {
		if (summaryNum == 0)
			return "";
		return "_"+ summaryNum;
	}

	public void setSummaryNum(int summaryNum) {
		this.summaryNum = summaryNum;		
	}
	
	public int getScenarioOffset() {
		return scenarioOffset;
	}
	
	public void setScenarioOffset(int scenarioOffset) {
		this.scenarioOffset = scenarioOffset;
	}

	public int getTotalSequenceNumber() {
		return seqNumImageNb.size();
	}

	public void setSubName(String subName) {
		this.subName = subName;
	}

	public String getSubName() {
		return this.subName;
	}
	
	public int getSummaryNum() {
		return summaryNum;
	}
	
	/**
	 * For each sorted dimension that has an image index, records its loop order and its number of
	 * images.
	 */
	public MdaImageCollection createCollection() {
		Map<IndexType, Integer> indexOrder = new EnumMap<>(IndexType.class);
		Map<IndexType, Integer> sizes = new EnumMap<>(IndexType.class);
		for (DimensionSummary dim: sortedDimensions) {
			if (dim.getImageIndex() != null) {
				indexOrder.put(dim.getImageIndex(), dim.getIndex());
				sizes.put(dim.getImageIndex(), dim.getImageNumber());
			}
		}
		
		return new MdaImageCollectionImpl(this, indexOrder, sizes);
	}

	public MosaicSummary getMosaic() {
		return mosaic;
	}

	public String getComments() {
		return "";
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
	public boolean isActive() {
		return active;
	}

	public void setTakeImageTaken(boolean imageTaken) {
		this.imageTaken = imageTaken;
	}
	
	public boolean isImageTaken() {
		return imageTaken;
	}
	
	/**
	 * One modifier that replaces each image's status with the preset stored for its index,
	 * stopping early when interrupted.
	 */
	private List<ImageParameterModifier> getStaticImageParamModifiers() {
		return Arrays.asList(
			(imageParams,interruptStatus)->{
				Iterator<SimpleImageParameters> imageParamsIte = imageParams.iterator();
				while(imageParamsIte.hasNext() && !interruptStatus.getAsBoolean()) {
					SimpleImageParameters params = imageParamsIte.next();
					if (extraParamMap.containsKey(params.getIndex())) {
						PresetChannel presetChannel = extraParamMap.get(params.getIndex());
						params.getStatus().setStatus(presetChannel.generateStatus());
					}
				}
		});
	}

	/**
	 * Runs without any interruption check.
	 */
	public ImageParameterSequence getNewImageParams(MultiMdaSummary summaries, int sequenceIdx) throws GalroliaException{
		return getNewImageParams(summaries, sequenceIdx, ()->false);
	}
	
	/**
	 * Returns the cache when set. Otherwise it builds initialisation images from every sorted
	 * dimension, a base device status, then the nested images, applies all modifiers and tags the
	 * result. On interruption the cache is cleared and null is returned, so callers must handle
	 * null.
	 */
	public ImageParameterSequence getNewImageParams(MultiMdaSummary summaries, int sequenceIdx, BooleanSupplier interruptStatus) throws GalroliaException{
		if (newImageParams != null)
			return newImageParams;
		
		Container<List<SimpleImageParameters>> curImgParamList = new Container<>(new ArrayList<SimpleImageParameters>());
		ImageParameterSequence imgParamSequence = new ImageParameterSequence();

		if (!sortedDimensions.isEmpty()) {
			for (DimensionSummary dimension:sortedDimensions)
				curImgParamList.get().addAll(dimension.getInitialisationImageParams(summaries, sequenceIdx));
	
			Status devicesState = createBaseStatus(summaries);
			
			// Wait timers start at 0 in every image unless a dimension sets them.
			for (SubDeviceId timeId: AllDevices.getWaitTimerSubDeviceIds())
				devicesState.addParam(timeId, 0);
			// FRAP sub-devices that run automatically are removed from the base status.
			if (AllDevices.getFrap() != null) {
				for (SubDeviceId id: AllDevices.getFrap().getAutomaticSubdeviceIds())
					devicesState.removeParam(id);
			}
			
			getNewImageParamsRec(imgParamSequence, curImgParamList, summaries, sequenceIdx, 0, new ImageIndex(), devicesState, null, interruptStatus);
		}
		// Images left after the recursion, or only initialisation images, form the final list.
		if (!curImgParamList.get().isEmpty())
			imgParamSequence.addImageParamList(curImgParamList.get());
		
		// Modifiers see all lists of the sequence as one flattened collection, applied in
		// ascending priority.
		CollectionOfCollections<SimpleImageParameters> distinctImgParamList = new CollectionOfCollections<>(imgParamSequence.getSequenceList());
		List<ImageParameterModifier> modifiers = getModifiers(summaries);
		for (ImageParameterModifier modif: modifiers)
			modif.accept(distinctImgParamList ,interruptStatus);
		
		Set<String> dimUseTags = new HashSet<>();
		for (DimensionSummary dim: getAllDimensions()) {
			// An image dimension is tagged only with more than one image, another kind of
			// dimension when used with at least one; for example a time dimension with 1 image
			// adds no timeUsed tag.
			if (dim.isImageDimension() && dim.getImageNumber() >1 || !dim.isImageDimension() && dim.isUsed() && dim.getImageNumber()>0)
				dimUseTags.add(dim.getImageIndex().name()+"Used");
		}
		
		Map<IndexType, String> startTags = new EnumMap<>(IndexType.class);
		Map<IndexType, String> endTags = new EnumMap<>(IndexType.class);
		Map<IndexType, String> firstTags = new EnumMap<>(IndexType.class);
		Map<IndexType, String> lastTags = new EnumMap<>(IndexType.class);
		for (IndexType indexType: IndexType.values()) {
			startTags.put(indexType, indexType+"Start");
			endTags.put(indexType, indexType+ "End");
			firstTags.put(indexType, indexType+ "First");
			lastTags.put(indexType, indexType+ "Last");
		}
		// Initialisation images get only SequenceStart when first, and they never become
		// lastParams, so the remaining tags follow the real images only.
		SimpleImageParameters lastParams = null;
		boolean first = true;
		Iterator<SimpleImageParameters> imagesIte = distinctImgParamList.iterator();
		while(imagesIte.hasNext() && !interruptStatus.getAsBoolean()) {
			SimpleImageParameters params = imagesIte.next();
			if (first) {
				params.addTag("SequenceStart");
				first = false;
			}
			if (params.getImageType() != ImageType.INIT) {
				params.addTag(dimUseTags);

				// The first real image starts every index type.
				if (lastParams == null)
					for(IndexType indexType: IndexType.values()) {
						params.addTag(startTags.get(indexType));
					}
				ImageIndex curParamIndexes = params.getIndex();
				for(Entry<IndexType, Integer> entry: curParamIndexes.entrySet()) {
					IndexType indexType = entry.getKey();
					// A change in an index starts it on this image and ends it on the previous
					// one.
					if (lastParams == null || lastParams.getIndex().get(indexType) != curParamIndexes.get(indexType)) {
						params.addTag(startTags.get(indexType));
						if (lastParams != null)
							lastParams.addTag(endTags.get(indexType));
					}
					if (curParamIndexes.get(indexType) == 0)
						params.addTag(firstTags.get(indexType));
					// For example a channel dimension with 3 images tags index 2 as channelLast.
					if (getDimension(indexType) != null && curParamIndexes.get(indexType) == getDimension(indexType).getImageNumber() -1)
						params.addTag(lastTags.get(indexType));
				}
				lastParams = params;
			}
		}
		// The last real image closes every index type and the sequence.
		if (lastParams != null) {
			lastParams.addTag("SequenceEnd");
			for(IndexType indexType: IndexType.values()) {
				lastParams.addTag(endTags.get(indexType));
			}
		}
		
		if (interruptStatus.getAsBoolean()) {
			newImageParams = null;
			return null;
		}
		newImageParams = imgParamSequence;
		return newImageParams;
	}
	
	/**
	 * Starts from the current device status, leaving out the XY axes when positions or mosaic
	 * supply them and the focus axis when focus does. Each kept parameter is re-added through
	 * createStatusParam, so devices that have a manager get a managed parameter. The camera mode
	 * presets from the multi-summary are then merged in.
	 */
	protected Status createBaseStatus(MultiMdaSummary summaries) throws GalroliaException {
		Status devicesState = AllDevices.updateGetDevicesStatus();
		
		Set<SubDeviceId> excludedIds = new HashSet<>();
		// Remove xy position that should be defined elsewhere to avoid collisons
		if (positions.isUsed() || mosaic.isUsed())
			excludedIds.addAll(axis.getAllAxis());
		if (focus.isUsed() && devicesState.containsParam(axis.getFocusAxis()))
			excludedIds.add(axis.getFocusAxis());

		for (StatusParam param: devicesState.getParamList()) {
			if (!excludedIds.contains(param.getSubDeviceId()))
				devicesState.addParam(createStatusParam(param.getSubDeviceId(), new ImageIndex(),param.getValue()));
		}
		

		if (summaries != null) {
			for (Entry<String,CameraAcquisitionMode> entry: summaries.getCameraAcqMode().entrySet()) {
				String cameraName = entry.getKey();
				CameraAcquisitionMode cameraMode = entry.getValue();
				CameraDevice camera = AllDevices.getCamera(cameraName);	
				final PresetChannel modeParameters;
				// INTERNAL and SNAP share the internal stream preset; any other mode merges
				// nothing.
				switch (cameraMode) {
				case INTERNAL:
				case SNAP:
					modeParameters = camera.getInternalStream();break;
				case EXTERNAL_NO_PARAM:
					modeParameters = camera.getExternalStreamNoParam();break;
				case EXTERNAL_PARAMS:
					modeParameters = camera.getExternalStreamParam();break;
				case SOFTWARE_TRIGGER:
					modeParameters = camera.getSoftwareTriggerStream();break;
				default:
					modeParameters = null;break;
				}
				if (modeParameters != null)
					devicesState.setStatus(modeParameters.generateStatus());
			}
		}

		return devicesState;
	}
	
	/**
	 * Static, per-dimension and device-dependency modifiers are sorted by ascending priority; the
	 * sort is stable, so equal priorities keep that order.
	 */
	public List<ImageParameterModifier> getModifiers(MultiMdaSummary summaries){
		List<ImageParameterModifier> modifiers = new ArrayList<>(getStaticImageParamModifiers());
		for (DimensionSummary sum: sortedDimensions)
			modifiers.addAll(sum.getImageParametersModifiers(summaries));
		modifiers.addAll(getInterpolators2());
		modifiers.sort((e1,e2) -> Integer.compare(e1.getPriority(), e2.getPriority()));
		return modifiers;
	}

	private static Collection<? extends ImageParameterModifier> getInterpolators2() {
		return AllDevices.getDeviceDependencyManagers();
	}
	
	/**
	 * An unknown device gets a manager without index type, stored so later calls share its
	 * parameters.
	 */
	@Override
	public ModifiableStatusParam getStatusParam(SubDeviceId id, ImageIndex index) { 
		NotDefinedParamManager notDefinedParamManager = notDefinedParamManagerMap.computeIfAbsent(id, k-> new SimpleDeviceParamManager(IndexType.nullType, modifiableParamCounter));
		return notDefinedParamManager.getParam(index);
	}
	
	@Override
	public ModifiableStatusParam createModifiableStatusParam(SubDeviceId id, ImageIndex index, Object initValue) {
		NotDefinedParamManager notDefinedParamManager = notDefinedParamManagerMap.computeIfAbsent(id, k-> new SimpleDeviceParamManager(IndexType.nullType, modifiableParamCounter));
		return notDefinedParamManager.createParam(id, index, initValue);
	}
	
	/**
	 * Unlike the two methods above, this does not create a manager; devices without one get a
	 * plain StatusParam.
	 */
	@Override
	public StatusParam createStatusParam(SubDeviceId id, ImageIndex index, Object initValue) { 
		NotDefinedParamManager notDefinedParamManager = notDefinedParamManagerMap.get(id);
		if (notDefinedParamManager == null)
			return new StatusParam(id, initValue);
		return notDefinedParamManager.createParam(id, index, initValue);
	}
	
	/**
	 * Each call handles one sorted dimension: for every parameter map it returns, the image index
	 * is updated and its status merged into curParam, which all levels share. The call then
	 * recurses to the next dimension or, at the last one, emits images. dependencies holds one
	 * slot per sorted dimension, filled with null on the first call.
	 */
	private void getNewImageParamsRec(ImageParameterSequence imgParamSequence, Container<List<SimpleImageParameters>> res, MultiMdaSummary summaries, int sequenceIdx, int sumIndex, ImageIndex imageIndex, Status curParam, List<Map<SubDeviceId,ChildStatusParam>> dependencies, BooleanSupplier interruptStatus) throws GalroliaException{
		if (dependencies == null) {
			dependencies = new ArrayList<>(sortedDimensions.size());
			for (int i=0; i<sortedDimensions.size(); i++)
				dependencies.add(null);
		}
		DimensionSummary dimensionSummary = sortedDimensions.get(sumIndex);
		List<DimensionDeviceParameterMap> params = dimensionSummary.getNextImageParams(imageIndex,interruptStatus);
		ImageType imageType = imageTaken ? ImageType.SEQUENCE : ImageType.NO_IMAGE;
		Iterator<DimensionDeviceParameterMap> paramsIte = params.iterator();
		while(paramsIte.hasNext() && !interruptStatus.getAsBoolean()) {
			DimensionDeviceParameterMap map = paramsIte.next();
			// A repeated map must start a fresh list, so images gathered so far are stored first.
			if (map.getRepetition()>1 && !res.get().isEmpty()) { // in that case we need to split res that will be repeated
				imgParamSequence.addImageParamList(res.get());
				res.set( new ArrayList<SimpleImageParameters>());
			}
			
			dependencies.set(sumIndex, map.getParamDependencyMap());
			
			imageIndex.set(dimensionSummary.getImageIndex(), map.getIndex());
			// curParam is not reset between siblings, so values from earlier maps stay until a
			// later map overwrites them.
			curParam.setStatus(map.getStatus());
						
			// Only the innermost dimension produces images; its status is copied so later changes
			// to curParam do not reach it.
			if (sumIndex == sortedDimensions.size()-1){
				Status parameters = new Status(curParam,false);
				Map<SubDeviceId,LinkedList<ParentStatusParam>> parentMap = new HashMap<>();
				// Chains each device's child parameters in dimension order. The first parent is a
				// modifiable parameter at the device's current value, when the device exists, and
				// each later child takes the previous child as its parent. For example
				// dependencies on one device from dimensions 0 and 2 make dimension 2's copy
				// depend on dimension 0's copy.
				for (Map<SubDeviceId,ChildStatusParam> dependency: dependencies) {
					if (dependency != null) {
						for(Entry<SubDeviceId, ChildStatusParam> dependencyElem: dependency.entrySet()) {
							ChildStatusParam childParam = dependencyElem.getValue();
							
							LinkedList<ParentStatusParam> parentList = parentMap.computeIfAbsent(dependencyElem.getKey(), k-> {
								LinkedList<ParentStatusParam> list = new LinkedList<>();
								Device device = AllDevices.getDevice(k);
								if (device != null)
									list.add(createModifiableStatusParam(k, imageIndex, device.getValue()));
								return list;
							});
							ParentStatusParam parent = parentList.isEmpty() ? null : parentList.getLast();
							ChildStatusParam childParamCopy = new ChildStatusParam(childParam.getSubDeviceId(), parent, childParam.getOperation(), childParam.getOperand());
							parameters.addParam(childParamCopy);
							parentList.add(childParamCopy);
						}
					}
				}
				
				// The index is cloned because imageIndex keeps changing as the loops go on.
				SimpleImageParameters imageParam = new SimpleImageParameters(imageType,imageIndex.clone(),sequenceIdx,parameters);
				List<ImageParameters> curRes = new ArrayList<>();
				List<SimpleImageParameters> extraCameraParams = new ArrayList<>();
				if (channels.isUsed()) {
					ChannelObjSummary channel = channels.getChannelObj(imageIndex.get(IndexType.channel));
					imageParam.setCamera(channel.getCameraName(), channel.getExposure());	
					curRes.add(imageParam);				
				}
				else { // channels not used duplicate iff multicamera usage
					List<Camera> cameras = CameraConfigurationCtrl.getCurrentCamera();
					int cameraIdx = 0;
					for (Camera camera: cameras){
						SimpleImageParameters locParams;
						if (cameraIdx == 0) 
							locParams = imageParam;
						else {
							locParams = imageParam.copyWithStatusDuplication();
							extraCameraParams.add(locParams);
						}
						try {
							locParams.setCamera(camera.getCameraName(), camera.getExposure());
						} catch (Exception e) {
							e.printStackTrace(); // should not happen
						}
						cameraIdx++;
					}
				}
				// Modifiers see the images collected so far and the new image before it is added.
				for (AcquisitionModifier modifier: getAcqModifiers())
					modifier.generateStatus(res.get(), imageParam);

				res.get().add(imageParam);
				res.get().addAll(extraCameraParams);
			}else
				getNewImageParamsRec(imgParamSequence, res, summaries, sequenceIdx, sumIndex+1,imageIndex,curParam, dependencies,interruptStatus);
			
			// The block built for a repeated map is stored as its own list with its repetition
			// count and index generator, and collection restarts empty.
			if(map.getRepetition() > 1 && !res.get().isEmpty()) { // repeated block is stored as its own list
				imgParamSequence.addImageParamList(res.get(), map.getRepetition(),map.getIndexGenerator());
				res.set( new ArrayList<SimpleImageParameters>());
			}
		}
	}
	
	/**
	 * Order is autofocus, background stabilisation, Python script; autofocus must be non-null
	 * here.
	 */
	List<AcquisitionModifier> getAcqModifiers(){
		List<AcquisitionModifier> list = new ArrayList<>();
		if (autofocus.isUsed())
			list.add(autofocus);
		if (backgroundStab!=null && backgroundStab.isUsed())
			list.add(backgroundStab);
		if (pythonScript!=null && pythonScript.isUsed())
			list.add(pythonScript);
		return list;
	}
	
	/**
	 * Counts like an odometer over sorted dimensions with more than one image, the first dimension
	 * varying fastest. For example time with 2 images then channel with 3 give (t0,c0), (t1,c0),
	 * (t0,c1), (t1,c1), (t0,c2), (t1,c2): 6 indexes. With no such dimension only the first index
	 * is returned.
	 */
	public Iterable<ImageIndex> getAllImageIndexes(){
		List<Pair<IndexType, Integer>> dimensionSizes = new ArrayList<>();
		for (DimensionSummary dim: sortedDimensions) {
			if (dim.isUsed() && dim.getImageNumber() >1)
				dimensionSizes.add(new Pair(dim.getImageIndex(),dim.getImageNumber()));				
		}
		return new Iterable<ImageIndex>() {
			
			@Override
			public Iterator<ImageIndex> iterator() {
				return new Iterator<ImageIndex>() {
					ImageIndex index = new ImageIndex();
					boolean first = true;
					@Override
					public boolean hasNext() {
						// Before the first call to next, there is an index as long as every listed
						// size is positive.
						if (first) {
							boolean res = true;
							for (int i=0; i<dimensionSizes.size() && res; i++) {
								Pair<IndexType, Integer> pair = dimensionSizes.get(i);
								res = pair.getSecond() > 0;
							}
							return res;
						}
						// Another index exists while any listed dimension is below its last value.
						boolean res = false;
						for (int i=0; i<dimensionSizes.size() && !res; i++) {
							Pair<IndexType, Integer> pair = dimensionSizes.get(i);
							if (index.get(pair.getFirst()) + 1 < pair.getSecond())
								res = true;
						}
						return res;
					}
	
					@Override
					public ImageIndex next() {
						if (first) {
							first = false;
							return new ImageIndex();
						}
						// Steps the first dimension that can grow and resets those before it to 0;
						// each result is a clone so the internal counter can keep moving.
						boolean res = false;
						for (int i=0; i<dimensionSizes.size() && !res; i++) {
							Pair<IndexType, Integer> pair = dimensionSizes.get(i);
							IndexType type = pair.getFirst();
							if (index.get(type) + 1 < pair.getSecond()) {
								res = true;
								index.set(type, index.get(type) +1);
							}
							else
								index.set(type, 0);
						}
						if (res) 
							return index.clone();
						throw new NoSuchElementException();
					}
				};
			}
		};
	}
	
	
	@Override
	public String toString(){
		StringBuilder res = new StringBuilder();
		for (DimensionSummary dim: sortedDimensions)
			if (!dim.isVirtual() && dim.isUsed()) {
				res.append(dim.toString());
				res.append("\r\n");
			}
		return res.toString();
	}

	/**
	 * Only the first two extras are reachable. position returns the mosaic when it is used, else
	 * positions, and an index type not listed returns null.
	 */
	public DimensionSummary getDimension(IndexType index) {
		if (index == null)
			return null;
		switch(index) {
		case channel: return channels;
		case extraIndex0:
			if (minMaxDims.size() >= 1)
				return minMaxDims.get(0);
			else 
				return null;
		case extraIndex1:
			if (minMaxDims.size() >= 2)
				return minMaxDims.get(1);
			else 
				return null;
		case focus: return focus;
		case frap: return frap;
		case position: 
			if (mosaic.isUsed()) 
				return mosaic;
			else 
				return positions;
		case time: return time;
		}
		return null;
	}
	
	/**
	 * Replaces the matching field directly; unlike the dedicated setters it neither updates owner
	 * links nor refreshes sortedDimensions, and types outside these six are ignored.
	 */
	public void setDimension(DimensionSummary dimension) {
		if (dimension instanceof ChannelSummary)
			channels = (ChannelSummary) dimension;
		else if (dimension instanceof TimeSummary)
			time = (TimeSummary) dimension;
		else if (dimension instanceof FocusSummary)
			focus = (FocusSummary) dimension;
		else if (dimension instanceof MultiPositionsSummary)
			positions = (MultiPositionsSummary) dimension;
		else if (dimension instanceof MosaicSummary)
			mosaic = (MosaicSummary) dimension;
		else if (dimension instanceof FrapSummary)
			frap = (FrapSummary) dimension;
	}
	
	/**
	 * For each camera, collects the exposures of its channels at every acquired position, where a
	 * position can give its own exposure per channel group; without channels the map is empty.
	 */
	public Map<String, Set<Double>> getCameraExposures(){
		Map<String, Set<Double>> res = new HashMap<>();
		if (channels.isUsed()) {
			List<PositionObj> xyPositions = getAcquiredPositions();
			
			List<List<ChannelObjSummary>> channelGroups = channels.getChannelGroupList();
			for (int groupIdx = 0; groupIdx < channelGroups.size(); groupIdx++) {
				for (ChannelObjSummary channel: channelGroups.get(groupIdx)) {
					Set<Double> camExposures = res.computeIfAbsent(channel.getCameraName(), k-> new HashSet<>());
					for (PositionObj pos: xyPositions) {
						camExposures.add(pos.getExposure(groupIdx, channel.getExposure()));
					}
				}
			}
		}

		return res;
	}
	
	/**
	 * Positions and mosaic tiles are combined; when neither is used a single default position
	 * stands for the whole acquisition.
	 */
	private List<PositionObj> getAcquiredPositions() {
		List<PositionObj> res = new ArrayList<>();
		for (XYDimensionSummary xyDim: Arrays.asList(positions, mosaic)) {
			if (xyDim != null && xyDim.isUsed()) {
				res.addAll(xyDim.getPositions());
			}
		}
		if (res.isEmpty())
			res.add(new PositionObj());
		
		return res;
	}
	
	/**
	 * Clears the cache and managers before building new ones, so it must run before
	 * getNewImageParams. The focus axis, and the autofocus source and destination when used,
	 * follow the mosaic or the position group. Extra axes and X/Y get position-indexed managers,
	 * and Python-modified devices are indexed by the dimension that drives them.
	 */
	public void resetImageParams(AtomicLong counter) {
		modifiableParamCounter = counter;
		newImageParams = null;
		notDefinedParamManagerMap.clear();
		if (axis != null) {
			SubDeviceId focusAxis = axis.getFocusAxis();
			if (focusAxis != null) {
				Set<SubDeviceId> zAxisList = new HashSet<>();
				zAxisList.add(focusAxis);
				// autofocus must be non-null here.
				if (autofocus.isUsed() && autofocus.isAdvancedSrcDestUsed()) {
					zAxisList.add(autofocus.getAdvancedSrcId());
					zAxisList.add(autofocus.getAdvancedDestId());
				}
				if (mosaic.isUsed()) {
					for (SubDeviceId zAxis: zAxisList) {
						notDefinedParamManagerMap.put(zAxis, new FocusByMosaicParamManager(mosaic, counter));
					}
				}
				else {
					List<PositionObj> xyElems;
					if (positions.isUsed())
						xyElems = positions.getPositions();
					else
						xyElems = Collections.singletonList(new PositionObj());
					for (SubDeviceId zAxis: zAxisList) {
						notDefinedParamManagerMap.put(zAxis, new FocusByPositionGroupParamManager(xyElems, counter));
					}
				}
			}
			
			for (SubDeviceId extraAxis: axis.getExtraAxis()) {
				if (!notDefinedParamManagerMap.containsKey(extraAxis))
					notDefinedParamManagerMap.put(extraAxis, new SimpleDeviceParamManager(IndexType.position, counter));
			}
			if (axis.getxAxis() != null && axis.getyAxis() != null) {
				// X and Y always get a fresh position-indexed manager, replacing any focus manager
				// on the same id.
				notDefinedParamManagerMap.put(axis.getxAxis(), new SimpleDeviceParamManager(IndexType.position, counter));
				notDefinedParamManagerMap.put(axis.getyAxis(), new SimpleDeviceParamManager(IndexType.position, counter));
			}
		}
		Map<SubDeviceId, IndexType> devicePerDimension = new HashMap<>();
		// When several dimensions drive one device, the last in getAllDimensions order decides its
		// index type.
		for (DimensionSummary dimension: getAllDimensions()) {
			for (SubDeviceId id: dimension.getDeviceIds()) {
				devicePerDimension.put(id, dimension.getImageIndex());
			}
		}
		if (pythonScript != null && pythonScript.isUsed()) {
			pythonScript.removePrintRedirection();
			for (SubDeviceId id: pythonScript.getData().getModifiableIds()) {
				// For example a device driven by the time dimension gets a manager indexed by
				// time; a device no dimension drives gets nullType.
				notDefinedParamManagerMap.computeIfAbsent(id, k->{
					IndexType indexType = devicePerDimension.getOrDefault(id, IndexType.nullType);
					return new SimpleDeviceParamManager(indexType, counter);
				});
			}
		}
		System.out.println("Not defined parameter :");
		for (Entry<SubDeviceId, NotDefinedParamManager> e: notDefinedParamManagerMap.entrySet())
			System.out.println(e);
		System.out.println();
		
	}
	
	/**
	 * Any process type other than these three returns null.
	 */
	public AcquisitionModifier getAcquisitionModifier(ImageProcessType imageProcessType) {
		switch(imageProcessType) {
		case AUTOFOCUS : return autofocus;
		case BACKGROUND_STABILIZATION: return backgroundStab;
		case PYTHON_SCRIPT: return pythonScript;
		default: return null;
		}
	}
	
	/**
	 * Tiling is checked before FRAP, so only the first missing feature is reported.
	 */
	public void checkLicense() throws GalroliaFeatureException {
		if (mosaic.isUsed() && !FeaturesManager.get().isTilingAvailable())
			throw new GalroliaFeatureException("Tiling feature is not licensed");
		if (frap.isUsed() && !FeaturesManager.get().isFrapAvailable())
			throw new GalroliaFeatureException("FRAP feature is not licensed");
	}
	
	/**
	 * Keeps the given map itself, so later changes by the caller show through here.
	 */
	public void setParamManagers(Map<SubDeviceId, NotDefinedParamManager> notDefinedParamManagerMap,
			AtomicLong modifiableParamCounter) {
		this.notDefinedParamManagerMap = notDefinedParamManagerMap;
		this.modifiableParamCounter = modifiableParamCounter;
	}

	public void setNewImageParams(ImageParameterSequence newImageParams) {
		this.newImageParams = newImageParams;
	}
	
	/**
	 * Fails only when the Python script is used and the executable test fails.
	 */
	public void checkError() throws GalroliaFeatureException {
		if (pythonScript.isUsed() && !ScriptSettings.testPython())
			throw new GalroliaFeatureException("Python executable not found");
	}
	
	public String getDescriptionMetadata() {
		return description;
	}
	
	public void setDescriptionMetadata(String description) {
		this.description = description;
	}

}
