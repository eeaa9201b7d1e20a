package com.galrolia.config.iis.display.data;

import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.display.NumberDeviceUnitType;
import com.galrolia.config.iis.display.data.numberdisplay.NumberDeviceDisplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A numeric sub-device. Min, max and step are null when not given (the driver's limits then
 * apply); the conversion factor scales the firmware value for display and defaults to 1.
 */
public class NumberDeviceData extends DeviceData {

	private Number min;
	private Number max;
	private Number step;
	private String numberFormat;
	private double conversionFactor = 1;
	private NumberDeviceUnitType unit = NumberDeviceUnitType.NO_UNIT;
	private NumberDeviceDisplay deviceDisplay;

	/**
	 * For sub-devices the file does not describe: the limits stay null, the factor 1, the unit
	 * NO_UNIT and the display null.
	 */
	public NumberDeviceData() {
	}

	public NumberDeviceData(JSONObject json) throws JSONException {
		super(json);
		// Limits are read as doubles, so 10 comes back as 10.0. The has check keeps an absent
		// limit null instead of giving it a default.
		this.min = json.has("Min") ? json.getDouble("Min") : null;
		this.max = json.has("Max") ? json.getDouble("Max") : null;
		this.step = json.has("Step") ? json.getDouble("Step") : null;
		this.numberFormat = json.optString("NumberFormat", null);
		// A missing factor gives 1, which leaves the firmware value unchanged.
		this.conversionFactor = json.optDouble("ConversionFactor", 1);
		this.unit = ConfigJsonConverter.createEnum(NumberDeviceUnitType.class, json, "Unit", NumberDeviceUnitType.NO_UNIT);
		this.deviceDisplay = NumberDeviceDisplay.create(json.optJSONObject("DeviceDisplay"));
	}

	@Override
	public <T> T visit(DeviceDataVisitor<T> visitor) {
		return visitor.visit(this);
	}

	public Number getMin() {
		return min;
	}

	/**
	 * The setters take a primitive, so code can set a limit but can never put it back to null.
	 */
	public void setMin(double min) {
		this.min = min;
	}

	public Number getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public Number getStep() {
		return step;
	}

	public void setStep(double step) {
		this.step = step;
	}

	public String getNumberFormat() {
		return numberFormat;
	}

	public double getConversionFactor() {
		return conversionFactor;
	}

	public NumberDeviceUnitType getUnit() {
		return unit;
	}

	public void setUnit(NumberDeviceUnitType unit) {
		this.unit = unit;
	}

	/**
	 * Null when the node names no display: such a device has no full field (hidden devices).
	 */
	public NumberDeviceDisplay getDeviceDisplay() {
		return deviceDisplay;
	}
}
