/*
 * Gathers field-name strings as public static final String constants, grouped under the section
 * comments, so that code that builds or reads a document can name each key through a constant
 * instead of retyping its text. The class has no methods and no instance state. Lookups on these
 * texts are case-sensitive. Several constants share one text, or differ from another only in case
 * or in a trailing letter, so a constant's name alone does not tell which field it reaches.
 */
package utils;

/**
 * Each constant is initialised with a literal, which makes it a compile-time constant that Java
 * copies into every class that uses it. After a value changes, every module that refers to it must
 * be recompiled, or its class files keep the old text.
 */
public class JsonFieldName {

	//config files	
	public static final String MIN_VALUE = "Min";
	public static final String MAX_VALUE = "Max";
	public static final String STEP = "Step";
	/**
	 * WAVELENGTH is "wavelength", starting in lowercase while most keys in this group start
	 * uppercase. A document that spells it "Wavelength" does not match, since String equality and
	 * hash lookups compare case.
	 */
	public static final String WAVELENGTH = "wavelength";
	public static final String NAME = "Name";
	public static final String HARDWARE_ID = "HardwareId";
	public static final String CONNECTION_TYPE = "ConnectionType";
	public static final String CONNECTION_ID = "ConnectionId";
	public static final String CONNECTIONS = "Connections";
	public static final String TOOL_TIP = "ToolTip";
	public static final String ADVANCE_CONNECTIONS = "AdvanceConnections";
	public static final String CONNECTION_TYPE_EXPECTED = "ConnectionTypeExpected";
	public static final String NUMBER_DEVICE = "NumberDevice";
	public static final String TYPE_PROVIDED = "TypeProvided";
	public static final String DEFAULT_VALUE = "DefaultValue";
	/**
	 * SETTING ("setting") and SETTINGS ("Settings", in the shortcut group) differ in case and in
	 * the final s, so they are two separate keys rather than two spellings of one.
	 */
	public static final String SETTING = "setting";
	/**
	 * The text here is "channel", not the constant's name, so searches through documents must use
	 * the text. CHANNELS_DIMENSION holds "channels", which is a different key.
	 */
	public static final String VISIBLE_IN_CHANNEL = "channel";
	public static final String CHANNEL_EXTRA_PARAM = "channelExtraParam";
	public static final String ACQUISITION_EXTRA_PARAM = "acquisitionExtraParam";
	public static final String EDITABLE_IN_SEQUENCE = "EditableInSequence";
	/**
	 * LIST_VALUES ("Values") and VALUE ("Value", in the devices group) differ by a final s and are
	 * separate keys; LIST_REAL_VALUES below is a third one.
	 */
	public static final String LIST_VALUES = "Values";
	public static final String LIST_REAL_VALUES = "RealValues";
	/**
	 * METADATAS is "Metadatas". MdaImageJsonSerializer uses its own private "Metadata" key, so an
	 * image's tags are not stored under this constant.
	 */
	public static final String METADATAS = "Metadatas";

	//Objective.json
	public static final String NUMERICAL_APERTURE = "NumericAperture";
	/**
	 * NUMERICAL_APERTURE, just above, holds "NumericAperture" rather than a text built from its
	 * full name.
	 */
	public static final String REFRACTIVE_INDEX = "RefractiveIndex";

	//Devices
	public static final String FIELD_TYPE = "type";
	public static final String EXPERT_MODE = "ExpertMode";	
	public static final String PORT = "port";
	public static final String PORT_DEBUG = "portDebug";
	public static final String STAGE_AVAILABLE = "stage";
	/**
	 * FOCUS_AVAILABLE, FOCUS and FOCUS_DIMENSION all hold "focus", so within one object they
	 * address the same field. Changing the text of just one of them separates it from the other
	 * two.
	 */
	public static final String FOCUS_AVAILABLE = "focus";
	public static final String PIEZZO_AVAILABLE = "piezzo";
	public static final String EVENT_MANAGER = "EventManager";

	public static final String SHUTTERS = "shutters";
	/**
	 * LASERS holds "light"; the key in the document and the constant's name share no word.
	 */
	public static final String LASERS = "light";
	public static final String OBJECTIVES = "objectives";
	public static final String FILTERS = "filters";
	public static final String MICROSCOPE = "microscope";

	public static final String DEVICE = "Device";
	public static final String HARDWARE = "Hardware";

	/**
	 * CAMERA_PROPERTY and PROPERTY further down both hold "property" and are interchangeable as
	 * keys.
	 */
	public static final String CAMERA_PROPERTY = "property";
	public static final String CAMERAS = "cameras";
	public static final String LAMP = "lamp";
	public static final String CUBES = "cubes";


	/**
	 * IMAGE_SCALERS_INV holds "imageScalers", with nothing for its suffix, while
	 * IMAGE_SCALERS_MULT holds "imageScalersMult"; the two texts stay distinct.
	 */
	public static final String IMAGE_SCALERS_INV = "imageScalers";	
	public static final String IMAGE_SCALERS_MULT = "imageScalersMult";	
	public static final String EXTERNAL_STREAM_NO_PARAM = "externalStreamNoParam";
	public static final String EXTERNAL_STREAM_PARAM = "externalStreamWithParams";
	public static final String INTERNAL_STREAM = "internalStream";// internal stream that MMstudio is not aware of, need software trigger to go on and update the ROI
	public static final String SOFTWARE_TRIGGER_STREAM = "softwareTriggerStream"; //When streaming internally, MMStudio thinks that he cannot take snaps while acquiring but in software trigger mode, you cannot take snaps
	public static final String PROPERTY = "property";
	public static final String VALUE = "Value";

	public static final String STATE = "state";
	public static final String NUMBER_TYPE = "number";
	public static final String SELECT_TYPE = "select";

	public static final String EXTERNAL_TRIGGER = "ExternalTrigger";
	public static final String EXTERNAL_TRIGGER_READY = "ExternalTriggerReady";
	public static final String CAMERA = "Camera";

	//Tango devices   ------------------------- TODO: To retrieve from Tango 
	public static final String X_AXIS = "X-Axis";
	/**
	 * The axis texts carry a hyphen and capitals ("X-Axis", "Theta-Axis") and must be matched
	 * exactly. XYZ_AXIS in the shortcut group ("XYZ-Axis") follows the same form.
	 */
	public static final String Y_AXIS = "Y-Axis";
	public static final String Z_AXIS = "Z-Axis";
	public static final String XY_AXIS = "XY-Axis";
	public static final String THETA_AXIS ="Theta-Axis";

	// commun axis
	public static final String CONVERSION_FACTOR = "ConversionFactor";
	public static final String DISPLAY_TYPE = "DisplayType";

	//joystick
	public static final String JOYSTICK_NAME = "JoystickName";

	//shared primitive
	public static final String USER_CHOICE= "UserChoice";

	//tango action
	public static final String TYPE= "Type";
	public static final String PARAMS= "Params";

	//hardwareAction
	public static final String FUNCTION_ID= "FunctionId";
	public static final String INIT_ACTION = "Init";
	public static final String FINISH_ACTION = "Finish";
	public static final String SIDE_EFFECTS = "SideEffects";

	public static final String SETTER_ACTION = "Set";
	public static final String GETTER_ACTION = "Get";
	public static final String CHECKER_ACTION = "Check";
	public static final String CHECK_WITH_PARAMS_ACTION = "CheckWithParams";
	public static final String CHECK_NO_PARAM_ACTION = "CheckNoParam";
	public static final String CHECK_OPEN_ACTION = "CheckOpen";
	public static final String CHECK_CLOSE_ACTION = "CheckClose";
	public static final String GET_MACROS_ACTION = "GetMacros";
	public static final String ADD_MACRO_ACTION = "AddMacro";
	public static final String REMOVE_MACRO_ACTION = "RemoveMacro";

	//shutter action
	public static final String POWER = "Power";

	//laser action
	public static final String LEVEL = "Level";
	public static final String OFF_ACTION = "Off";
	public static final String ON_ACTION = "On";

	//shutter action
	public static final String OPEN_ACTION = "Open";
	public static final String CLOSE_ACTION = "Close";

	/**
	 * TIME ("Time") and TIME_DIMENSION ("time") differ only in case, so they name separate keys.
	 */
	public static final String TIME = "Time";


	//scenario
	public static final String TIME_SCENARIO = "TimeScenario";
	public static final String STAGE_SCENARIO = "StageScenario";
	public static final String CHANNEL_SCENARIO = "ChannelScenario";
	public static final String FOCUS_SCENARIO = "FocusScenario";
	public static final String FLIM_SCENARIO = "FlimScenario";
	public static final String FRAP_SCENARIO = "FrapScenario";
	public static final String INTERPOLATION_SCENARIO = "InterpolationScenario";
	public static final String FRAP_CALIB_SCENARIO = "FrapCalibScenario";
	public static final String FRAP_CONTINUOUS_SCAN_SCENARIO = "FrapContinuousScanScenario";
	public static final String EXTRA_PARAM_SCENARIO = "ExtraParamScenario";
	public static final String RECEIPE_LIVE = "Live";


	/**
	 * START_ACQUISITION holds the abbreviated "StartAcq" and END_ACQUISITION holds "EndAcq", while
	 * the other step names in this group spell their words out in full.
	 */
	public static final String START_ACQUISITION = "StartAcq";
	public static final String BEFORE_IMAGE_ONCE_PER_LOOP = "BeforeImageOncePerLoop";
	public static final String BEFORE_ALL_IMAGES = "BeforeAllImages";
	public static final String START_LOOP = "StartLoop";
	public static final String AFTER_IMAGE = "AfterImage";
	public static final String END_ACQUISITION = "EndAcq";
	public static final String END_LOOP = "EndLoop";
	public static final String TRIGGER_NO_PARAM = "TriggerNoParam";
	public static final String TRIGGER_WITH_PARAMS = "TriggerWithParams";

	//receipe

	public static final String COMMENT = "Comment";
	public static final String ACTION = "Action";
	public static final String WHICH = "Which";
	public static final String CONDITION = "Condition";
	public static final String TAG_CONDITION = "TagCondition";
	public static final String VALUE_CONDITION = "ValueCondition";

	public static final String VALUE_CONDITION_DEVICE_ID = "ValueConditionDeviceId";

	public static final String OPTIMISATION_DISABLED = "OptimisationDisabled";


	/**
	 * DISPLAY_LEVEL's text is "consoleDisplay", which does not follow from the constant's name.
	 */
	public static final String DISPLAY_LEVEL = "consoleDisplay";

	/**
	 * RED, GREEN and BLUE hold the one-letter texts "r", "g" and "b", so a search for these fields
	 * must look for those letters.
	 */
	public static final String RED = "r";
	public static final String GREEN = "g";
	public static final String BLUE = "b";

	public static final String Z_SERIES = "zSeries";
	public static final String CAMERA_IS_USED = "cameraIsUsed";
	public static final String CAMERA_NAME = "cameraName";
	public static final String EXPOSURE_USED = "exposureUsed";
	public static final String EXPOSURE = "exposure";
	public static final String FOCUS_STEP ="focusStep";
	public static final String NB_STEP ="nbStep";

	public static final String LASER_POWER = "laserPower";
	/**
	 * DEVICES ("devices") and DEVICE ("Device") differ in case and in the final s; CAMERAS
	 * ("cameras") and CAMERA ("Camera") differ in the same way.
	 */
	public static final String DEVICES = "devices";
	public static final String IS_USED = "used";

	public static final String DIFFERENT_FOCUS = "DifferentFocus";

	public static final String X = "x";
	public static final String Y = "y";
	public static final String Z = "z";
	public static final String THETA = "theta";
	public static final String FOCUS = "focus";
	public static final String INTERVAL = "interval";
	public static final String Z_MIN = "zMin";
	public static final String Z_MAX = "zMax";
	public static final String OPTIMAL_STEP = "optimalStep";


	public static final String RECEIPE_ID = "ReceipeId";

	//PerformanceDependencies
	public static final String PERFORMANCE_DEPENDENCIES = "PerformanceDependencies";

	//USB Connections
	public static final String USB_CONNECTIONS = "GeneralUsbConnections";
	public static final String MATCH_BIT_FIELD = "MatchBitField";

	public static final String VID = "Vid";
	public static final String PID = "Pid";
	/**
	 * The I_ prefix of the three buffer constants is not in their text: I_PRODUCT_BUFF is
	 * "ProductBuff", I_MANUFACTURER_BUFF is "ManufacturerBuff" and I_SERIAL_NUMBER_BUFF is
	 * "SerialNumberBuff".
	 */
	public static final String I_PRODUCT_BUFF = "ProductBuff";
	public static final String I_MANUFACTURER_BUFF = "ManufacturerBuff";
	public static final String I_SERIAL_NUMBER_BUFF = "SerialNumberBuff";
	public static final String WAITING_ANS_BUFF = "WaitingAnsBuff";

	public static final String USB_NUM_INTERFACE = "NumInterface";

	//publicPreference
	public static final String LIST= "list";
	public static final String X_GAP = "xGap";
	public static final String Y_GAP = "yGap";
	public static final String X_ORIGIN = "xOrigin";
	public static final String Y_ORIGIN = "yOrigin";
	public static final String X_WELL_ORIGIN_IDX = "xWellOriginIdx";
	public static final String Y_WELL_ORIGIN_IDX = "yWellOriginIdx";

	public static final String PIXEL_SIZE = "PixelSize";

	public static final String ROI_GROUP = "RoiGroup";

	public static final String BUFFER_SIZE = "BufferSize";

	public static final String DEBUG_MODE = "DebugMode";
	public static final String FIRMWARE_LOADED = "FirmwareLoaded";
	public static final String CATEGORY_ORDER = "CategoryOrder";

	public static final String IMAGEVIEW_DISPLAYED_DEVICES = "ImageViewDisplayedDevices";
	public static final String INTERFACE_FILE = "InterfaceFile";


	//Structuration of configfiles in ome.xml

	public static final String CHANNELS_DIRECTORY = "ChannelsDirectory";

	//Structuration of configfiles in ome.xml
	public static final String COMPLEX_ACQUISITION_DIRECTORY = "ComplexAcquisitionDirectory";

	public static final String TIRF_CALIBRATION_FILE = "TirfCalibrationFile";
	/**
	 * POWER_STATE is "Power State", with a space, and differs from POWER ("Power"). A document
	 * must carry the space for this key to match.
	 */
	public static final String POWER_STATE ="Power State";
	public static final String TO_GET ="ToGet";
	public static final String TO_SET ="ToSet";
	public static final String PATTERN ="Pattern";
	public static final String CATEGORY ="Category";
	public static final String MOVABLE_TO_START_ACQ ="MovableToStartAcq";

	//new laser class
	public static final String LASER_GROUP = "LaserGroup";

	//class Constraint
	public static final String CONSTRAINT = "Constraint";
	/**
	 * CONSTRAINT_INDEX_1 and CONSTRAINT_INDEX_2 hold "Index1" and "Index2", which do not collide
	 * with INDEX ("Index") near the end of the class.
	 */
	public static final String CONSTRAINT_INDEX_1 = "Index1";
	public static final String CONSTRAINT_INDEX_2 = "Index2";
	public static final String CONSTRAINT_OPERATOR = "Operator";

	//ScenarioGroup
	public static final String USE_MACRO = "UseMacro";

	public static final String GROUP_NAME = "GroupName";

	/**
	 * SAVE is all lowercase ("save"), unlike the capitalised text of SAVE_PRINTED_ACQUISITION
	 * below.
	 */
	public static final String SAVE = "save";

	//----------------------------------------------------------- MDA structure

	public static final String CHANNELS_DIMENSION = "channels";
	/**
	 * These dimension texts start in lowercase except PYTHON_SCRIPT_DIMENSION ("PythonScript").
	 * CALCIUM_DIMENSION ("Calcium") sits under the new Control section instead of this group.
	 */
	public static final String POSITIONS_DIMENSION = "positions";
	public static final String TIME_DIMENSION = "time";

	public static final String FOCUS_DIMENSION = "focus";
	public static final String AUTOFOCUS_DIMENSION = "autofocus";
	public static final String BACKGROUND_STABILIZATION_DIMENSION = "backgroundStabilization";
	public static final String PYTHON_SCRIPT_DIMENSION = "PythonScript";
	public static final String FRAP_DIMENSION = "frap";
	public static final String MOSAIC_DIMENSION = "mosaic";
	public static final String INTERPOLATION_DIMENSION = "interpolation";
	public static final String FLIM_DIMENSION = "flim";

	//FLim
	public static final String THRESHOLD = "Threshold";
	public static final String GATE_DELAY = "GateWidth";
	public static final String GATE_WIDTH = "GateDelay";

	public static final String TAG = "Tag";

	public static final String SAVE_PRINTED_ACQUISITION = "SavePrintedAcquisition";
	public static final String PRINT_ACQUISITION = "PrintAcquisition";
	public static final String PRINT_ACQUISITION_PARAMETERS = "PrintAcquisitionParameters";

	//shortcut
	public static final String SETTINGS = "Settings";	
	public static final String CHANNEL_GROUP = "ChannelGroup";	
	public static final String MAIN_CAMERA_INDEX= "MainCameraIndex";
	public static final String PRESET_CHANNEL= "PresetChannel";
	public static final String PRESET_CAMERA = "PresetCamera";
	public static final String XYZ_AXIS= "XYZ-Axis";

	public static final String IMAGE_FLIPPER = "ImageFlipper";

	public static final String EXCLUDED_PROPERTIES= "ExcludedProperties";

	public static final String SHORTCUT_PROPERTIES= "ShortcutProperties";

	public static final String PROPERTY_PRIORITIES= "PropertyPriority";

	public static final String EXTRA_PARAMS = "ExtraParams";

	public static final String OTHER_ACTIONS = "OtherActions";	

	//new Control
	public static final String WHEN = "When";
	/**
	 * SPECIFIC_ATTRIBUTES holds "SpecificReceipe", a text unrelated to the constant's name.
	 */
	public static final String SPECIFIC_ATTRIBUTES = "SpecificReceipe";
	public static final String CALCIUM_DIMENSION = "Calcium";
	public static final String UPDATE_WHEN_IMAGING = "UpdateWhenImaging";


	//units selection
	public static final String FOCUS_UNIT = "FocusUnit"; 
	public static final String STAGE_UNIT = "StageUnit"; 

	public static final String SHUTTER_ACTIVE = "ShutterActive";

	
	public static final String ROIS = "ROIs";

	public static final String IMAGE_NUMBER = "imageNumber";
	public static final String INDEX = "Index";

	/**
	 * These five constants are named in camelCase. stageOriginX and stageOriginY hold capitalised
	 * text ("StageOriginX", "StageOriginY"), while the three Inversed constants hold text
	 * identical to their names.
	 */
	public static final String stageOriginX = "StageOriginX";
	public static final String stageOriginY = "StageOriginY";
	public static final String xStageInversed = "xStageInversed";
	public static final String yStageInversed = "yStageInversed";
	public static final String xAndyStageInversed = "xAndyStageInversed";

	public static final String Z_OFFSET = "zOffset";
	public static final String CHAN_TIME_FILTER_TYPE = "ChanTimeFilterType";
	public static final String CHAN_TIME_FILTER_INTERVAL= "ChanTimeFilterInterval";



}
