/*
 * Describes one numeric device axis as an evenly spaced stack of values, stored as a reference
 * value, a step and an image count, plus a reference mode that says whether the reference is the
 * bottom, the top or the center. Min, max and center are all derived from those three fields.
 * getValue walks up from the min or down from the max by step, unless filter has replaced the
 * values with a fixed list. toJson and update round-trip the settings, and update also accepts
 * min/max, centerUsed and topToBottom keys. getNextImageParams turns the stack into one parameter
 * map per image, ordered by centerFirst and stackOrderMode; a snake counter persists between calls
 * until clearSetSequenceLocalVar resets it.
 */
package basicElement.mda.summary;

import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.ImageIndex;

import com.galrolia.api.ChildStatusParam;
import com.galrolia.api.EOperation;
import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.unit.UnitConverter;

import it.unimi.dsi.fastutil.doubles.DoubleArrayList;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

import view.configuration.mda.StackOrderMode;
import view.configuration.mda.StackReferenceMode;

public abstract class AbstractDeviceMinMaxSummary extends DimensionSummary {

	private final static String MIN = "min";
	private final static String MAX = "max";
	private final static String REFERENCE_VALUE = "referenceValue";
	private final static String IMAGE_NUMBER = "imageNumber";
	private final static String STEP = "step";
	private final static String CENTER_USED = "centerUsed";
	private final static String REFERENCE_MODE = "referenceMode";
	private final static String CENTER_FIRST = "centerFirst";
	private final static String TOP_TO_BOTTOM = "topToBottom";
	private final static String STACK_ORDER_MODE = "stackOrderMode";

	/**
	 * The three stack numbers start at -1 until set; what referenceValue means (bottom, top or
	 * center) depends on referenceMode.
	 */
	private double referenceValue = -1;
	private double step = -1;
	private int imageNumber = -1;

	public static final String NAME = "deviceMinMax";
	private boolean centerFirst = true;
	private StackOrderMode stackOrderMode = StackOrderMode.BOTTOM_TO_TOP;
	private StackReferenceMode referenceMode = StackReferenceMode.TOP_AND_BOTTOM;

	/**
	 * Once filter has run, getValue and the image count read filteredValues instead of computing
	 * from referenceValue, step and imageNumber.
	 */
	private boolean filtered = false;
	private double[] filteredValues;

	public AbstractDeviceMinMaxSummary() {
		super();
	}

	/**
	 * Every field comes from update, which throws if the step key is missing.
	 */
	public AbstractDeviceMinMaxSummary(JSONObject obj) throws JSONException {
		update(obj);
	}

	public AbstractDeviceMinMaxSummary(String name, int index, double referenceValue, int imageNumber, double step,
	                                   boolean isUsed, StackReferenceMode referenceMode, boolean centerFirst, StackOrderMode stackOrderMode) {
		super(name, index, isUsed);
		this.referenceValue = referenceValue;
		this.imageNumber = imageNumber;
		this.step = step;
		this.referenceMode = referenceMode;
		this.centerFirst = centerFirst;
		this.stackOrderMode = stackOrderMode;
	}

	public AbstractDeviceMinMaxSummary(AbstractDeviceMinMaxSummary minMaxSummary) {
		super(minMaxSummary);
		this.referenceValue = minMaxSummary.referenceValue;
		this.imageNumber = minMaxSummary.imageNumber;
		this.step = minMaxSummary.step;
		this.referenceMode = minMaxSummary.referenceMode;
		this.centerFirst = minMaxSummary.centerFirst;
		this.stackOrderMode = minMaxSummary.stackOrderMode;
		this.filtered = minMaxSummary.filtered;
		if(minMaxSummary.filteredValues != null) {
			this.filteredValues = Arrays.copyOf(minMaxSummary.filteredValues, minMaxSummary.filteredValues.length);
		}
	}

	@Override
	public JSONObject toJson() throws JSONException {
		var json = super.toJson();
		json.put(REFERENCE_VALUE, referenceValue);
		json.put(IMAGE_NUMBER, imageNumber);
		json.put(STEP, step);
		json.put(REFERENCE_MODE, referenceMode);
		json.put(CENTER_FIRST, centerFirst);
		json.put(STACK_ORDER_MODE, stackOrderMode);
		return json;
	}

	@Override
	public String getDefaultName() {
		var device = getDevice();
		if (device != null) {
			return device.getName();
		}
		return null;
	}

	@Override
	public void update(JSONObject jsonObject) throws JSONException {
		super.update(jsonObject);
		step = jsonObject.getDouble(STEP);
		var centerUsed = jsonObject.optBoolean(CENTER_USED, false);
		// Mode precedence: an explicit referenceMode key, then centerUsed true giving CENTER_ONLY,
		// otherwise TOP_AND_BOTTOM.
		if (jsonObject.has(REFERENCE_MODE)) {
			referenceMode = jsonObject.getEnum(StackReferenceMode.class, REFERENCE_MODE);
		} else if (centerUsed) {
			referenceMode = StackReferenceMode.CENTER_ONLY;
		} else {
			referenceMode = StackReferenceMode.TOP_AND_BOTTOM;
		}

		var defaultImageNumber = 1;
		// Example: no referenceValue key, min 0, max 10, step 2. TOP_AND_BOTTOM gives a reference
		// of 0, CENTER_ONLY gives 5, and the default count is |10/2 + 1| = 6. With neither form
		// present, referenceValue keeps its current value.
		if (jsonObject.has(REFERENCE_VALUE)) {
			referenceValue = jsonObject.getDouble(REFERENCE_VALUE);
		} else if (jsonObject.has(MIN) && jsonObject.has(MAX)) {
			var min = jsonObject.getDouble(MIN);
			var max = jsonObject.getDouble(MAX);
			switch (referenceMode) {
				case CENTER_ONLY -> referenceValue = (max + min) / 2;
				case TOP_ONLY -> referenceValue = max;
				case BOTTOM_ONLY, TOP_AND_BOTTOM -> referenceValue = min;
			}
			defaultImageNumber = (int) Math.abs((max - min) / step + 1);
		}
		// An explicit imageNumber key overrides the count derived from min and max.
		imageNumber = jsonObject.optInt(IMAGE_NUMBER, defaultImageNumber);
		centerFirst = jsonObject.optBoolean(CENTER_FIRST, false);

		// The boolean topToBottom key wins over the stackOrderMode enum; if both are absent the
		// order is BOTTOM_TO_TOP.
		if (jsonObject.has(TOP_TO_BOTTOM)) {
			final boolean topToBottom = jsonObject.optBoolean(TOP_TO_BOTTOM, false);
			stackOrderMode = topToBottom ? StackOrderMode.TOP_TO_BOTTOM : StackOrderMode.BOTTOM_TO_TOP;
		} else {
			stackOrderMode = jsonObject.optEnum(StackOrderMode.class, STACK_ORDER_MODE, StackOrderMode.BOTTOM_TO_TOP);
		}

	}

	@Override
	public void reset() {
		super.reset();
		referenceValue = -1;
		imageNumber = 0;
		step = -1;
	}

	/**
	 * Example: min 0, step 2, index 3 gives 6; with TOP_TO_BOTTOM and max 10 it gives 4. When
	 * filtered, the index must be below the filtered length.
	 */
	public double getValue(int valueIndex){
		if (filtered){
			return filteredValues[valueIndex];
		}
		if(stackOrderMode == StackOrderMode.TOP_TO_BOTTOM){
			return getMax() - (step * valueIndex);
		}else{
			return getMin() + (step * valueIndex);
		}
	}

	public boolean isImageDimension() {
		return true;
	}

	public double getReferenceValue() {
		return referenceValue;
	}

	/**
	 * The int division runs before multiplying by step. With center 10, step 1 and 4 images, min =
	 * 10 - 2 = 8; with 5 images it is also 8.
	 */
	public double getMin() {
		return switch (referenceMode) {
			case BOTTOM_ONLY, TOP_AND_BOTTOM -> referenceValue;
			case CENTER_ONLY -> referenceValue - (imageNumber - imageNumber % 2) / 2 * step;
			case TOP_ONLY -> referenceValue - (imageNumber - 1) * step;
		};
	}

	/**
	 * For CENTER_ONLY with 4 images, center 10 and step 1: (4 - 2 + 0) / 2 = 1, so max is 11. Even
	 * counts put the extra image below the center.
	 */
	public double getMax() {
		return switch (referenceMode) {
			case BOTTOM_ONLY, TOP_AND_BOTTOM -> referenceValue + (imageNumber - 1) * step;
			case CENTER_ONLY -> referenceValue + (imageNumber - 2 + imageNumber % 2) / 2 * step;
			case TOP_ONLY -> referenceValue;
		};
	}

	/**
	 * Inverse of the center formulas in getMin and getMax. With TOP_ONLY, max 11, step 1 and 4
	 * images: (4 - 1) / 2 = 1, so the center is 10.
	 */
	public double getCenter() {
		return switch (referenceMode) {
			case BOTTOM_ONLY, TOP_AND_BOTTOM -> referenceValue + (imageNumber - imageNumber % 2) / 2 * step;
			case CENTER_ONLY -> referenceValue;
			case TOP_ONLY -> referenceValue - (imageNumber - 1) / 2 * step;
		};
	}

	public double getStep() {
		return step;
	}

	/**
	 * setMin, setMax and setCenter re-anchor the stack and keep imageNumber and step. Example:
	 * setMax(20) with 5 images and step 2 gives min 12.
	 */
	public void setMin(double min) {
		this.referenceValue = min;
		this.referenceMode = StackReferenceMode.BOTTOM_ONLY;
	}

	public void setMax(double max) {
		this.referenceValue = max;
		this.referenceMode = StackReferenceMode.TOP_ONLY;
	}

	public void setCenter(double center) {
		this.referenceValue = center;
		this.referenceMode = StackReferenceMode.CENTER_ONLY;
	}

	public void setImageNumber(int imageNumber) {
		this.imageNumber = imageNumber;
	}

	public void setStep(double step) {
		this.step = step;
	}

	public StackReferenceMode getReferenceMode() {
		return referenceMode;
	}

	@Override
	public void doPreTimeLapseAction() {
		var device = getDevice();
		if (isUsed() && getImageNumber() == 1 && !isVirtual() && device != null) {
			device.setValue(this.referenceValue);
		}
	}

	@Override
	public void toCommandGenerationForm() {
		super.toCommandGenerationForm();
		var device = getDevice();
		if (device != null && !isUsed()) {
			device.updateValueSync();
			this.referenceValue = device.getValue();
			this.imageNumber = 1;
			setVirtual(true);
			setIndex(-1);
			setUsed(true);
		}
	}

	/**
	 * Returns null when the id resolves to no device or to a non-numeric one; callers check for
	 * null.
	 */
	protected NumberDevice getDevice() {
		var device = AllDevices.getDevice(getDeviceId());
		if (device instanceof NumberDevice) {
			return (NumberDevice) device;
		}
		return null;
	}

	public abstract SubDeviceId getDeviceId();

	@Override
	protected int getImageNumberImpl() {
		if (filtered) {
			return this.filteredValues.length;
		}
		return this.imageNumber;
	}

	/**
	 * Counts calls to getNextImageParams so that SNAKE mode reverses on every odd call; it is
	 * reset only by clearSetSequenceLocalVar.
	 */
	private int snakeModeIteIdx = 0;

	@Override
	public void clearSetSequenceLocalVar() {
		super.clearSetSequenceLocalVar();
		snakeModeIteIdx = 0;
	}

	@Override
	public List<DimensionDeviceParameterMap> getNextImageParams(ImageIndex imageIndex, BooleanSupplier interruptStatus) throws GalroliaException {
		SubDeviceId identifier = getDeviceId();
		List<DimensionDeviceParameterMap> res = new ArrayList<>();

		final int imageNb = getImageNumberImpl();
		// Offsets are measured from the center in TOP_AND_BOTTOM mode and from referenceValue in
		// the other modes.
		final double reference;
		if (referenceMode == StackReferenceMode.TOP_AND_BOTTOM) {
			reference = getCenter();
		} else {
			reference = getReferenceValue();
		}

		// If interrupted, the loop stops early and a shorter list is returned.
		for (int imgIdx = 0; imgIdx < imageNb && !interruptStatus.getAsBoolean(); ++imgIdx) {
			final int paramIdx;
			// centerFirst overrides snake ordering. Example with 5 images: imgIdx 0 to 4 maps to
			// 2, 0, 1, 3, 4, so the middle comes first and the rest keep ascending order.
			if (centerFirst) {
				if (imgIdx == 0) {
					paramIdx = imageNb / 2;
				} else if (imgIdx <= imageNb / 2) {
					paramIdx = imgIdx - 1;
				} else {
					paramIdx = imgIdx;
				}
			} else if (stackOrderMode == StackOrderMode.SNAKE && (snakeModeIteIdx % 2 == 1)) {
				paramIdx = imageNb - imgIdx - 1;
			} else {
				paramIdx = imgIdx;
			}
			// Dependent axes send an OFFSET from the reference instead of an absolute value.
			// Example: min 0, step 2, 5 images in TOP_AND_BOTTOM mode gives a center of 4, so
			// index 0 has offset -4.
			if (isParameterDependant()) {
				Map<SubDeviceId, ChildStatusParam> paramDependencyMap = new HashMap<>();

				double offset = getValue(paramIdx) - reference;
				paramDependencyMap.put(identifier, new ChildStatusParam(identifier, null, EOperation.OFFSET, offset));

				res.add(new DimensionDeviceParameterMap(paramIdx, new Status(), paramDependencyMap));
			} else {
				Status status = new Status();
				status.addParam(identifier, getValue(paramIdx));
				res.add(new DimensionDeviceParameterMap(paramIdx, status));
			}
		}
		// Incremented even when the loop was interrupted.
		snakeModeIteIdx++;
		return res;
	}

	public abstract boolean isParameterDependant();

	@Override
	public String toString() {
		// Values pass through the device unit's display conversion and are rounded to at most two
		// decimals; without a device the identity unit is used.
		final var decimalFormat = new DecimalFormat("#.##");
		final var stringBuilder = new StringBuilder();
		final var device = getDevice();
		var unit = UnitConverter.IDENTITY;
		if (device != null) {
			unit = device.getUnit();
			stringBuilder.append(device).append(" ");
		}
		stringBuilder.append("Stack :\n\tmin: ")
				.append(decimalFormat.format(unit.toDisplayValue(getMin())))
				.append(unit.getName())
				.append("\n\tcenter: ")
				.append(decimalFormat.format(unit.toDisplayValue(getCenter())))
				.append(unit.getName())
				.append("\n\tmax: ")
				.append(decimalFormat.format(unit.toDisplayValue(getMax())))
				.append(unit.getName())
				.append("\n\tstep: ")
				.append(decimalFormat.format(unit.toDisplayValue(step)))
				.append(unit.getName())
				.append("\n\tNumber of Step: ")
				.append(getImageNumberImpl());
		return stringBuilder.toString();
	}

	// Shift the reference value so that the stack center becomes newCenter
	public void updateCenter(double newCenter) {
		// Works in every mode because min, max and center all shift with referenceValue. Example:
		// a center of 4 moved to 10 adds 6 to referenceValue.
		final double offset = newCenter - getCenter();
		referenceValue += offset;
	}

	@Override
	public void filter(Iterable<Integer> integerIterable) {
		// The values are read before filtered is set, so getValue still computes them. A second
		// call maps its indices through the earlier filtered list.
		super.filter(integerIterable);
		DoubleArrayList list = new DoubleArrayList();
		for (int index : integerIterable) {
			list.add(getValue(index));
		}
		this.filteredValues = list.toDoubleArray();
		filtered = true;
	}

	public boolean isCenterFirst() {
		return centerFirst;
	}

	public void setCenterFirst(boolean centerFirst) {
		this.centerFirst = centerFirst;
	}

	public StackOrderMode getStackOrderMode() {
		return stackOrderMode;
	}

	public void setStackOrderMode(StackOrderMode stackOrderMode) {
		this.stackOrderMode = stackOrderMode;
	}

	/**
	 * The count truncates: min 0, max 10, step 3 gives (int) 3.33 + 1 = 4 images, so the stack
	 * ends at 9.
	 */
	public void setMinMaxStep(double min, double max, double step) {
		this.step = step;
		this.referenceValue = min;
		this.imageNumber = (int) ((max - min) / step) + 1;
		this.referenceMode = StackReferenceMode.TOP_AND_BOTTOM;
	}

	/**
	 * Example: min 0, max 10 and 6 images give step 2.
	 */
	public void setMinMaxImageNumber(double min, double max, int imageNumber) {
		this.referenceValue = min;
		this.imageNumber = imageNumber;
		// An image count of 1 spans no interval, so the step is kept in that case.
		this.step = imageNumber > 1 ? (max - min) / (imageNumber - 1) : step;
		this.referenceMode = StackReferenceMode.TOP_AND_BOTTOM;
	}

	public void setMinStepImageNumber(double min, double step, int imageNumber) {
		this.referenceValue = min;
		this.imageNumber = imageNumber;
		this.step = step;
		this.referenceMode = StackReferenceMode.BOTTOM_ONLY;
	}

	public void setCenterStepImageNumber(double center, double step, int imageNumber) {
		this.referenceValue = center;
		this.imageNumber = imageNumber;
		this.step = step;
		this.referenceMode = StackReferenceMode.CENTER_ONLY;
	}

	public void setMaxStepImageNumber(double max, double step, int imageNumber) {
		this.referenceValue = max;
		this.imageNumber = imageNumber;
		this.step = step;
		this.referenceMode = StackReferenceMode.TOP_ONLY;
	}

	/**
	 * Example: range 10 and step 4 give (int) 2.5 + 1 = 3 images covering 0 to 8 above min. The
	 * center and max variants count the same way.
	 */
	public void setMinStepRange(double min, double step, double range) {
		this.referenceValue = min;
		this.step = step;
		this.imageNumber = (int) (range / step) + 1;
		this.referenceMode = StackReferenceMode.BOTTOM_ONLY;
	}

	public void setCenterStepRange(double center, double step, double range) {
		this.referenceValue = center;
		this.step = step;
		this.imageNumber = (int) (range / step) + 1;
		this.referenceMode = StackReferenceMode.CENTER_ONLY;
	}

	public void setMaxStepRange(double max, double step, double range) {
		this.referenceValue = max;
		this.step = step;
		this.imageNumber = (int) (range / step) + 1;
		this.referenceMode = StackReferenceMode.TOP_ONLY;
	}

	/**
	 * Example: range 10 with 6 images gives step 2. One image keeps the previous step, as in the
	 * two variants below.
	 */
	public void setMinImageNumberRange(double min, int imageNumber, double range) {
		this.referenceValue = min;
		this.imageNumber = imageNumber;
		this.step = imageNumber > 1 ? range / (imageNumber - 1) : step;
		this.referenceMode = StackReferenceMode.BOTTOM_ONLY;
	}

	public void setCenterImageNumberRange(double center, int imageNumber, double range) {
		this.referenceValue = center;
		this.imageNumber = imageNumber;
		this.step = imageNumber > 1 ? range / (imageNumber - 1) : step;
		this.referenceMode = StackReferenceMode.CENTER_ONLY;
	}

	public void setMaxImageNumberRange(double max, int imageNumber, double range) {
		this.referenceValue = max;
		this.imageNumber = imageNumber;
		this.step = imageNumber > 1 ? range / (imageNumber - 1) : step;
		this.referenceMode = StackReferenceMode.TOP_ONLY;
	}

	@Override
	public List<SubDeviceId> getDeviceIds() {
		return Collections.singletonList(getDeviceId());
	}
}
