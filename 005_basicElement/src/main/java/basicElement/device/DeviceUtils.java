package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.device.calibration.stage.ContinuousAcqCalibration;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.displaySettings.ObjectiveMetadatas;
import basicElement.io.MMTags;
import basicElement.mda.summary.PresetChannel;
import basicElement.mda.summary.PresetDevice;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.config.iis.MicroscopeConfigData;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.EventDeviceDispatcher;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.utils.lang.ObjectComparator;

import controller.configuration.camera.CameraConfigurationCtrl;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import main.application.Resources;

import org.json.JSONObject;

import test.configGenerator.device.data.SampleWavelength;

import view.displaySettings.ObjectiveMetadataView;
import view.displaySettings.WavelengthSettingsView;

/**
 * Device-level helpers: default axes and positions, stage calibrations, pixel size, applying a
 * preset to the hardware, units and wavelengths.
 *
 * Pixel size at the sample, in micrometres: camera pixel size times binning, divided by each
 * "inverse" image scaler (the objective magnification and the configured ImageScalersInv) and
 * multiplied by each ImageScalersMult value; with a mosaic calibration it is then divided by the
 * calibration's static scale. A scaler value is taken from the image tags when given, else from
 * the preset channel, else from the device. A scaler whose value is unknown, zero or not finite is
 * left out of the product.
 */
public final class DeviceUtils {

	/**
	 * An optional sign, then digits with an optional fraction or a fraction with a leading dot,
	 * then an optional exponent: "x1.5" gives "1.5", "-3e2" gives "-3e2", "2x2" gives "2".
	 */
	private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

	private static final String MOSAIC_CALIBRATION_TAG = "MosaicCalibration";

	private static final String BINNING_TAG = "Binning";

	/**
	 * Unit of the sub-devices that take neither the distance nor the time unit, made on first
	 * request.
	 */
	private static final Map<SubDeviceId, ObjectProperty<UnitConverter>> UNIT_PROPERTIES = new HashMap<>();

	private DeviceUtils() {
	}

	/*
	 * Magnification detail
	 */

	/**
	 * How the magnification is made up: numerator terms (objective and inverse scalers) over
	 * denominator terms (multiplying scalers).
	 */
	public static final class MagnificationDetail {

		/**
		 * One factor of the magnification; zero marks a value that is unknown, zero or not
		 * finite, left out of the result.
		 */
		public static final class Term {
			public final String label;
			public final String valueText;
			public final boolean zero;

			public Term(String label, String valueText, boolean zero) {
				this.label = label;
				this.valueText = valueText;
				this.zero = zero;
			}
		}

		public final List<Term> numeratorTerms;
		public final List<Term> denominatorTerms;
		public final boolean hasIssue;
		public final String resultText;

		public MagnificationDetail(List<Term> numeratorTerms, List<Term> denominatorTerms, boolean hasIssue, String resultText) {
			// These are read-only views, not copies, so later changes to the given lists show
			// through.
			this.numeratorTerms = Collections.unmodifiableList(numeratorTerms);
			this.denominatorTerms = Collections.unmodifiableList(denominatorTerms);
			this.hasIssue = hasIssue;
			this.resultText = resultText;
		}

		/**
		 * Equal for details that display the same.
		 */
		public String getSignature() {
			// For example, objective 10x over a 1.5x scaler gives
			// "Objective=10x;/Tube=1.5x;=6.667x". A "!" marks a term left out, or a result with an
			// issue.
			StringBuilder signature = new StringBuilder();
			for (Term term : numeratorTerms) {
				signature.append(term.label).append('=').append(term.valueText).append(term.zero ? "!" : "").append(';');
			}
			signature.append('/');
			for (Term term : denominatorTerms) {
				signature.append(term.label).append('=').append(term.valueText).append(term.zero ? "!" : "").append(';');
			}
			return signature.append('=').append(resultText).append(hasIssue ? "!" : "").toString();
		}
	}

	/**
	 * Null without camera or when no scaler is configured.
	 */
	public static MagnificationDetail computeMagnificationDetail(Camera camera, PresetChannel channel, JSONObject tags) {
		if (camera == null) {
			return null;
		}
		List<MagnificationDetail.Term> numerator = new ArrayList<>();
		List<MagnificationDetail.Term> denominator = new ArrayList<>();
		// Starts at 1, so when every term is invalid the result reads "1x" and hasIssue flags it.
		double magnification = 1;
		boolean hasIssue = false;
		for (SubDeviceId id : AllDevices.getImageScalersInvIds()) {
			double factor = getScalerFactor(id, channel, tags);
			boolean valid = isValidFactor(factor);
			numerator.add(createTerm(id, factor, valid));
			if (valid) {
				// Inverse scalers raise the magnification but divide the pixel size, which mirrors
				// computeUnitPerPixelUm.
				magnification *= factor;
			}
			hasIssue |= !valid;
		}
		for (SubDeviceId id : AllDevices.getImageScalersMultIds()) {
			double factor = getScalerFactor(id, channel, tags);
			boolean valid = isValidFactor(factor);
			denominator.add(createTerm(id, factor, valid));
			if (valid) {
				magnification /= factor;
			}
			hasIssue |= !valid;
		}
		// Null only when no scaler id is configured. A configured scaler with an unknown value
		// still gives a detail.
		if (numerator.isEmpty() && denominator.isEmpty()) {
			return null;
		}
		return new MagnificationDetail(numerator, denominator, hasIssue, formatFactor(magnification) + "x");
	}

	private static MagnificationDetail.Term createTerm(SubDeviceId id, double factor, boolean valid) {
		Device device = AllDevices.getDevice(id);
		String label = device != null ? device.getName() : id.getSubDeviceId();
		// A value that is not finite shows "?". Zero shows "0x" and is still marked as left out.
		return new MagnificationDetail.Term(label, Double.isFinite(factor) ? formatFactor(factor) + "x" : "?", !valid);
	}

	private static String formatFactor(double factor) {
		// DecimalFormat is not thread-safe, so a new one is made per call. "0.###" gives "10" and
		// "6.667" and uses the default locale's decimal separator.
		return new DecimalFormat("0.###").format(factor);
	}

	/*
	 * Pixel size
	 */

	/**
	 * Current devices, calibrated with the mosaic calibration of the default stage for this camera.
	 */
	public static double computeUnitPerPixelUm(Camera camera) {
		return computeUnitPerPixelUm(camera, null, null, true);
	}

	/**
	 * Current devices, calibrated with the given mosaic calibration (none when null).
	 */
	public static double computeUnitPerPixelUm(Camera camera, MosaicCalibration calibration) {
		// The given calibration is applied here instead of the stage's one. A null calibration
		// leaves the size unchanged.
		return applyCalibration(computeUnitPerPixelUm(camera, null, null, false), calibration);
	}

	public static double computeUnitPerPixelUm(Camera camera, PresetChannel channel, JSONObject tags) {
		return computeUnitPerPixelUm(camera, channel, tags, true);
	}

	/**
	 * NaN without camera.
	 *
	 * @param channel        values used for the scalers it holds; may be null
	 * @param tags           image tags whose device values, binning and mosaic calibration come
	 *                       first; may be null
	 * @param useCalibration when true the result is divided by the static scale of the mosaic
	 *                       calibration: the one in the tags, else the stage's one for this camera
	 *                       and channel
	 */
	public static double computeUnitPerPixelUm(Camera camera, PresetChannel channel, JSONObject tags, boolean useCalibration) {
		if (camera == null) {
			return Double.NaN;
		}
		// Example: a 6.5 µm pixel with binning 2, a 20x objective and a 1.5 multiplying scaler
		// gives 6.5 * 2 / 20 * 1.5 = 0.975 µm before calibration.
		double size = camera.getPixelSize() * getBinning(camera, tags);
		for (SubDeviceId id : AllDevices.getImageScalersInvIds()) {
			double factor = getScalerFactor(id, channel, tags);
			if (isValidFactor(factor)) {
				size /= factor;
			}
		}
		for (SubDeviceId id : AllDevices.getImageScalersMultIds()) {
			double factor = getScalerFactor(id, channel, tags);
			if (isValidFactor(factor)) {
				size *= factor;
			}
		}
		if (useCalibration) {
			MosaicCalibration calibration;
			// A calibration stored in the tags wins. Otherwise the tags' axis picks the stage, or
			// the default axis when there are no tags.
			if (tags != null && tags.optJSONObject(MOSAIC_CALIBRATION_TAG) != null) {
				calibration = MMTags.getMosaicCalibration(tags);
			} else {
				calibration = getMosaicCalibration(tags != null ? MMTags.getAxis(tags) : getDefaultAxis(), camera, channel);
			}
			size = applyCalibration(size, calibration);
		}
		return size;
	}

	private static double applyCalibration(double size, MosaicCalibration calibration) {
		// A static scale that is zero or not finite leaves the size unchanged instead of producing
		// infinity or NaN.
		if (calibration != null && isValidFactor(calibration.getStaticScale())) {
			return size / calibration.getStaticScale();
		}
		return size;
	}

	private static boolean isValidFactor(double factor) {
		return Double.isFinite(factor) && factor != 0;
	}

	private static int getBinning(Camera camera, JSONObject tags) {
		double binning = Double.NaN;
		// When the tags hold a binning that cannot be parsed, the result is 1 and the camera's
		// binning is not consulted.
		if (tags != null && tags.has(BINNING_TAG)) {
			binning = parseNumber(tags.opt(BINNING_TAG));
		} else {
			binning = parseNumber(camera.getBinning());
		}
		// Fractions are truncated and anything below 1 or not a number gives 1: "2x2" gives 2, 1.5
		// gives 1, 0 gives 1.
		return Double.isFinite(binning) && binning >= 1 ? (int) binning : 1;
	}

	/**
	 * The factor of one scaler: the magnification of the objective for the objective device, the
	 * number in the value for the others. NaN when unknown.
	 */
	private static double getScalerFactor(SubDeviceId id, PresetChannel channel, JSONObject tags) {
		Object value = getScalerValue(id, channel, tags);
		if (value == null) {
			return Double.NaN;
		}
		// The objective's local value is converted to its driver value, because the objective
		// metadata is looked up by driver value.
		if (id.equals(AllDevices.getObjectivesId())) {
			Device objectives = AllDevices.getObjectives();
			Object driverValue = objectives != null ? objectives.getConverter().convertLocalToDriver(value) : value;
			double magnification = ObjectiveMetadataView.getCurrentMetadata().getNumericalMagnification(driverValue);
			// Objectives without metadata: the number in their name, as the metadata editor does.
			return Double.isFinite(magnification) ? magnification : parseNumber(value);
		}
		return parseNumber(value);
	}

	private static Object getScalerValue(SubDeviceId id, PresetChannel channel, JSONObject tags) {
		if (tags != null) {
			// Order of precedence: image tags, then a used channel element holding a value, then
			// the device's current local value (no hardware read).
			Object value = MMTags.getDeviceValue(tags, id);
			if (value != null) {
				return value;
			}
		}
		if (channel != null) {
			ChannelElement elem = channel.get(id);
			if (elem != null && elem.isUsed() && elem.getValue() != null) {
				return elem.getValue();
			}
		}
		Device device = AllDevices.getDevice(id);
		return device != null ? device.getValue() : null;
	}

	/**
	 * The first number written in the value ("2x2" gives 2, "x1.5" gives 1.5), NaN if none.
	 */
	private static double parseNumber(Object value) {
		if (value instanceof Number) {
			// A Number is returned as is, even NaN or infinity; callers reject those through
			// isValidFactor.
			return ((Number) value).doubleValue();
		}
		if (value == null) {
			return Double.NaN;
		}
		Matcher matcher = NUMBER.matcher(value.toString());
		// find, not matches, so the first number anywhere in the text is taken and the rest is
		// ignored.
		return matcher.find() ? Double.parseDouble(matcher.group()) : Double.NaN;
	}

	/*
	 * Stage calibrations
	 */

	/**
	 * The calibration of the default stage for the first current camera and the current device
	 * values.
	 */
	public static MosaicCalibration getMosaicCalibration() {
		return getMosaicCalibration(getDefaultAxis());
	}

	/**
	 * The calibration of the axis' stage for the first current camera and the current device
	 * values.
	 */
	public static MosaicCalibration getMosaicCalibration(AxisEditorParams axis) {
		return getMosaicCalibration(axis, getFirstCurrentCamera(), null);
	}

	/**
	 * The identity calibration when the axes belong to no stage.
	 *
	 * @param channel the channel whose values pick the calibration; null for the current device
	 *                values
	 */
	public static MosaicCalibration getMosaicCalibration(AxisEditorParams axis, Camera camera, PresetChannel channel) {
		Stage stage = axis != null ? axis.getStage() : null;
		// Returns the identity calibration rather than null, so callers can always apply the
		// result.
		if (stage == null) {
			return MosaicCalibration.IDENTITY_CALIBRATION;
		}
		// A null status selects the current device values. This also happens when the channel's
		// status cannot be generated.
		return stage.getCalibManager().getCalibration(camera, getStatus(channel));
	}

	/**
	 * The continuous acquisition calibration of the default stage, null without stage or
	 * calibration.
	 */
	public static ContinuousAcqCalibration getContinuousAcqCalibration() {
		Stage stage = getDefaultAxis().getStage();
		if (stage == null) {
			return ContinuousAcqCalibration.DEFAULT_CALIB;
		}
		return stage.getContinuousAcqCalibManager().getCalibration(getFirstCurrentCamera(), null);
	}

	private static Status getStatus(PresetChannel channel) {
		if (channel == null) {
			return null;
		}
		try {
			return channel.generateStatus();
		} catch (GalroliaException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static Camera getFirstCurrentCamera() {
		List<Camera> cameras = CameraConfigurationCtrl.getCurrentCamera();
		// Null when no camera is current; this null is passed on to the calibration managers.
		return cameras.isEmpty() ? null : cameras.get(0);
	}

	/*
	 * Axes and positions
	 */

	/**
	 * X and Y of the first configured stage, the configured focus and no extra axis. Missing
	 * parts are null.
	 */
	public static AxisEditorParams getDefaultAxis() {
		return new AxisEditorParams(getDefaultXAxis(), getDefaultYAxis(), getDefaultFocusAxis(), Collections.emptyList());
	}

	public static SubDeviceId getDefaultXAxis() {
		Stage stage = getFirstStage();
		return stage != null ? stage.getXAxisIdentifier() : null;
	}

	public static SubDeviceId getDefaultYAxis() {
		Stage stage = getFirstStage();
		return stage != null ? stage.getYAxisIdentifier() : null;
	}

	public static SubDeviceId getDefaultFocusAxis() {
		MicroscopeConfigData config = Resources.getMicroscopeConfig();
		return config != null ? config.getFocus() : null;
	}

	private static Stage getFirstStage() {
		Iterator<Stage> stages = AllDevices.getStages().iterator();
		// "First" means first in the iteration order of AllDevices.getStages().
		return stages.hasNext() ? stages.next() : null;
	}

	/**
	 * A position holding the current value of each available axis device (the default axes when
	 * axis is null), without reading the hardware.
	 */
	public static PositionObj createPositionObj(AxisEditorParams axis) {
		if (axis == null) {
			axis = getDefaultAxis();
		}
		// Keeps the axis order of getAllAxis in the position. Unavailable axes are left out rather
		// than stored with a null value.
		Map<SubDeviceId, ChannelElement> elements = new LinkedHashMap<>();
		for (SubDeviceId id : axis.getAllAxis()) {
			Device device = AllDevices.getDevice(id);
			if (device != null) {
				elements.put(id, new ChannelElement(id, device.getValue(), true));
			}
		}
		return new PositionObj(elements, null, axis, true);
	}

	/**
	 * Like createPositionObj, after reading the axis devices from the hardware (blocks until read).
	 */
	public static PositionObj updateAndCreatePositionObj(AxisEditorParams axis) {
		if (axis == null) {
			axis = getDefaultAxis();
		}
		List<Device> devices = new ArrayList<>();
		for (SubDeviceId id : axis.getAllAxis()) {
			Device device = AllDevices.getDevice(id);
			if (device != null) {
				devices.add(device);
			}
		}
		// One combined read for all axes, waiting until it ends. createPositionObj then takes the
		// freshly read local values.
		DeviceManager.combinedUpdateLocalValueAndWait(devices);
		return createPositionObj(axis);
	}

	/*
	 * Applying values
	 */

	public static void setPresetDevice(PresetDevice<?> preset) {
		setPresetDevice(preset, false);
	}

	/**
	 * Sets every used element with a value on its device, then sends them together. Elements
	 * without an available device are skipped. Sub-device listeners are held until all values are
	 * set, so they never see a half-applied preset.
	 *
	 * @param waitEnd when true, returns once the values are sent
	 */
	public static void setPresetDevice(PresetDevice<?> preset, boolean waitEnd) {
		if (preset == null) {
			return;
		}
		List<Device> devices = new ArrayList<>();
		EventDeviceDispatcher dispatcher = AllDevices.getEventDeviceDispatcher();
		// Resumed in finally, so a failing setValue never leaves the listeners paused.
		dispatcher.pauseSubDeviceListeners();
		try {
			for (ChannelElement elem : preset.values()) {
				if (elem.isUsed() && elem.getValue() != null) {
					Device device = AllDevices.getDevice(elem.getId());
					if (device != null) {
						// Only the local value is set here. The devices are sent together by the
						// combined commit below.
						device.setValue(elem.getValue(), false);
						devices.add(device);
					}
				}
			}
		} finally {
			dispatcher.resumeSubDeviceListeners();
		}
		// Only devices that received a value are committed. If nothing applies, the list is empty.
		if (waitEnd) {
			DeviceManager.combinedCommitLocalValueAndWait(devices);
		} else {
			DeviceManager.combinedCommitLocalValue(devices);
		}
	}

	/*
	 * Values, units, settings
	 */

	/**
	 * The parameter's value, or defaultValue when it has none or cannot be read.
	 */
	public static Object getValue(StatusParam param, Object defaultValue) {
		if (param == null || !param.hasValue()) {
			return defaultValue;
		}
		try {
			return param.getValue();
		} catch (GalroliaException e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	/**
	 * Numbers are truncated, booleans give 1 or 0, texts are parsed; anything else gives
	 * defaultValue.
	 */
	public static int getIntValue(StatusParam param, int defaultValue) {
		Object value = getValue(param, null);
		if (value instanceof Boolean) {
			// Checked before parseNumber, which would give NaN for the text of a boolean.
			return ((Boolean) value) ? 1 : 0;
		}
		double number = parseNumber(value);
		// Truncates toward zero (2.9 gives 2, -2.9 gives -2). Values beyond the int range clamp to
		// Integer.MAX_VALUE or MIN_VALUE.
		return Double.isFinite(number) ? (int) number : defaultValue;
	}

	/**
	 * The device's unit, null when the device is not available.
	 */
	public static UnitConverter getUnit(SubDeviceId id) {
		Device device = AllDevices.getDevice(id);
		return device != null ? device.getUnit() : null;
	}

	/**
	 * The unit of a sub-device outside the distance and time units; one property per sub-device,
	 * starting at the identity.
	 */
	public static ObjectProperty<UnitConverter> getUnitProperty(SubDeviceId id) {
		// HashMap is not thread-safe, so every access goes through this lock.
		synchronized (UNIT_PROPERTIES) {
			// Always the same instance per id and kept forever, so bindings follow later unit
			// changes.
			return UNIT_PROPERTIES.computeIfAbsent(id, k -> new SimpleObjectProperty<>(UnitConverter.IDENTITY));
		}
	}

	/**
	 * True when live may run triggered: the configuration allows it and every used trigger
	 * condition holds the device's current value.
	 */
	public static boolean isTriggerLive() {
		MicroscopeConfigData config = Resources.getMicroscopeConfig();
		if (config == null || !config.isTriggerLiveAvailable()) {
			return false;
		}
		if (config.getTriggerLiveDeviceConditions() != null) {
			for (ChannelElement condition : config.getTriggerLiveDeviceConditions()) {
				// Unused conditions are ignored. With none used, only the configuration flag
				// decides.
				if (condition.isUsed()) {
					Device device = AllDevices.getDevice(condition.getId());
					// A condition on a device that is not available fails.
					if (device == null || !ObjectComparator.equals(device.getValue(), condition.getValue())) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * The wavelengths that the wavelength settings give for the values of this channel.
	 */
	public static List<SampleWavelength> getExcitationWavelengths(PresetChannel channel) {
		return WavelengthSettingsView.getCurrentSettings().getExcitationWavelengths(channel);
	}

	/**
	 * The metadata of the current objective, null without objective device or metadata.
	 */
	public static ObjectiveMetadatas.ObjectiveMetadata getObjectiveMetadata() {
		Device objectives = AllDevices.getObjectives();
		if (objectives == null) {
			return null;
		}
		Object driverValue = objectives.getConverter().convertLocalToDriver(objectives.getValue());
		// Null when no metadata is stored for the current objective's driver value.
		return ObjectiveMetadataView.getCurrentMetadata().getMetadatas().get(driverValue);
	}
}
