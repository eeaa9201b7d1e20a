/*
 * Holds one numeric device value and builds the JavaFX fields that show it. setValue passes input
 * through convertValue, which clamps it to min and max and rounds it to a multiple of the driver
 * step. It then commits the value to the driver and runs value listeners only when the number
 * changed. The JSON methods scale values by conversionFactor, and getUnitProperty lazily builds a
 * cached converter that chains the display context's unit with that factor. Two inner visitors map
 * the configured display type to a field: the full visitor gives each type its own widget, while
 * the simple one keeps only sliders and number fields. updateSpecifications refreshes min, max and
 * driver step from the device manager before the superclass runs.
 */
package com.galrolia.devicecontrol.control.device;

import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.devices.ShutterData;
import com.galrolia.config.iis.display.NumberDeviceUnitType;
import com.galrolia.config.iis.display.data.NumberDeviceData;
import com.galrolia.config.iis.display.data.numberdisplay.NumberDeviceDisplay;
import com.galrolia.config.iis.display.data.numberdisplay.NumberDeviceDisplayJoystick;
import com.galrolia.config.iis.display.data.numberdisplay.NumberDeviceDisplayJoystickTheta;
import com.galrolia.config.iis.display.data.numberdisplay.NumberDeviceDisplayJoystickVertical;
import com.galrolia.config.iis.display.data.numberdisplay.NumberDeviceDisplayNumberField;
import com.galrolia.config.iis.display.data.numberdisplay.NumberDeviceDisplayPotentiometer;
import com.galrolia.config.iis.display.data.numberdisplay.NumberDeviceDisplaySliderHorizontal;
import com.galrolia.config.iis.display.data.numberdisplay.NumberDeviceDisplaySliderVertical;
import com.galrolia.config.iis.display.data.numberdisplay.NumberDeviceDisplayVisitor;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.control.unit.UnitConverterChained;
import com.galrolia.devicecontrol.control.unit.UnitConverterConversionFactor;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceJoystickFactory;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;
import com.galrolia.devicecontrol.ui.javafx.devicefield.GenericDeviceNumberField;
import com.galrolia.devicecontrol.ui.javafx.devicefield.NumberDeviceField;
import com.galrolia.devicecontrol.ui.javafx.devicefield.NumberDeviceWithJoystickField;
import com.galrolia.devicecontrol.ui.javafx.devicefield.PotentiometerNumberField;
import com.galrolia.devicecontrol.ui.javafx.devicefield.SliderNumberField;
import com.galrolia.utils.logger.Logger;
import com.galrolia.utils.math.MinMaxDouble;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Orientation;

import org.json.JSONException;

/**
 * Represents a device that holds a numerical value.
 *
 */
public class NumberDevice extends SetGetDevice {

	/**
	 * Chooses which field the visitors build; when null, createDeviceField throws and
	 * createSimpleField falls back to a plain number field.
	 */
	private NumberDeviceDisplay display;
	private String numberFormat;
	/**
	 * Passed with the identifier to the display context to look up the base unit converter.
	 */
	NumberDeviceUnitType unit;
	
	/**
	 * The extreme doubles stand for an unbounded range until the configuration or
	 * updateSpecifications supplies real limits.
	 */
	double min = -Double.MAX_VALUE;
	double max = Double.MAX_VALUE;
	
	/// The step reported by the driver
	double driverStep = 1;
	/// The step requested by the user
	double userStep = Double.MIN_VALUE;
	
	/**
	 * Stays 0.0 until the first setValue that converts successfully.
	 */
	private double value;
	/**
	 * Read from the configuration; values going to JSON are multiplied by it and values read from
	 * JSON are divided by it, and a factor of exactly 1 leaves the unit property unwrapped.
	 */
	private double conversionFactor;


	/**
	 * Built on the first getUnitProperty call and reused after that, so every field binds to the
	 * same property.
	 */
	private ObjectProperty<UnitConverter> cachedUnit;


	/**
	 * @param deviceData builder for this class
	 */
	public NumberDevice(NumberDeviceData deviceData, ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager, DisplayContext displayContext){
		super(deviceData, shutterData, eventDispatcher, deviceManager, displayContext);
		
		// Each limit is optional in the configuration; a null keeps the unbounded or unit-step
		// default.
		if(deviceData.getMin() != null) 
			this.min = deviceData.getMin().doubleValue();
		if(deviceData.getMax() != null) 
			this.max = deviceData.getMax().doubleValue();
		if(deviceData.getStep() != null) 
			this.driverStep = deviceData.getStep().doubleValue();
		this.numberFormat = deviceData.getNumberFormat();
		this.conversionFactor = deviceData.getConversionFactor();
		this.display = deviceData.getDeviceDisplay();
		this.unit = deviceData.getUnit();
		
	}
	public double getMin() {
		return min;
	}
	public void setMin(double min) {
		this.min = min;
	}
	public double getMax() {
		return max;
	}
	public void setMax(double max) {
		this.max = max;
	}
	public double getStep() {
		// Returns the larger of the two steps, so a user step can only make the step coarser: with
		// driver step 0.5, a user step of 2 gives 2, while 0.1 gives 0.5. The default user step,
		// Double.MIN_VALUE, never wins.
		if(userStep > driverStep) {
			return userStep;
		}
		return driverStep;
	}
	public double getDriverStep() {
		return driverStep;
	}
	public void setDriverStep(double newDriverStep) {
		this.driverStep = newDriverStep;
	}
	public double getUserStep() {
		return userStep;
	}
	public void setUserStep(double newUserStep) {
		this.userStep = newUserStep;
		
		// Lets listeners pick up the new effective step that getStep now returns.
		runSpecificationListeners();
	}

	
	@Override
	public void setValue(Object value) {
		Logger.log(ELogLevel.LOG_DEBUG, "["+ this +"] NumberDevice.setValue(" + value + ")");

		// A null result means the input could not be read as a number, and the call is then
		// ignored.
		final Number newVal = convertValue(value);
		if(newVal != null) {
			// Compares before overwriting, so the driver is committed on every valid call but
			// value listeners run only on a real change.
			final boolean changed = this.value != newVal.doubleValue();
			this.value = newVal.doubleValue();
			
			commitValueToDriver();
			
			if(changed) {
				runValueListeners();
			}
		}
	}
	
	@Override
	public Number convertValue(Object val) {
		if(val instanceof Number valNum) {
			// Clamps, then snaps to the nearest multiple of driverStep: with min 0, max 10 and
			// step 0.5, input 12.3 becomes 10.0 and input 3.3 becomes 3.5, because 3.3 / 0.5 = 6.6
			// rounds to 7.
			double clampedVal = NumberClamp.clamp(valNum.doubleValue(), min, max);
			double stepEffective = driverStep; // the driver step is used here, not getStep()
			// A zero, negative or Double.MIN_VALUE step skips rounding and returns the clamped
			// value unchanged.
			if(stepEffective > 0 && stepEffective != Double.MIN_VALUE) {
				return (Math.round(clampedVal/stepEffective)) * stepEffective;
			} else {
				return clampedVal;
			}
		} else if(val instanceof List<?> && !((List<?>) val).isEmpty()) {
			return convertValue(((List<?>) val).get(0));
		} else if(val instanceof Boolean valBool) {
			// true and false become 1 and 0, which are then clamped and rounded like any number.
			return convertValue(valBool ? 1 : 0);
		} else if(val != null){
			try {
				// Any other object is parsed from its string form, so "2.5" works; a parse failure
				// returns null instead of throwing.
				double valDouble = Double.parseDouble(val.toString());
				return convertValue(valDouble);
			} catch(Exception e) {
				return null;
			}
		} else {
			return null;
		}
	}
	@Override
	public Object valueToJson(Object object) {
		if(object instanceof Number n) {
			// With a factor of 1000, an internal 0.5 is written as 500, and valueFromJson turns
			// 500 back into 0.5.
			object = n.doubleValue() * conversionFactor;
		}
		return super.valueToJson(object);
	}
	@Override
	public Object valueFromJson(Object object) throws JSONException {
		if(object instanceof Number n) {
			object = n.doubleValue() / conversionFactor;
		}
		return super.valueFromJson(object);
	}

	
	
	@Override
	public Double getValue() {
		return value;
	}


	@Override
	public Number getNumberValue() {
		return getValue();
	}
	
	@Override
	public GenericDeviceNumberField<?> createDeviceField() {
		
		// The full field requires a configured display, unlike createSimpleField.
		if(display == null) {
			throw new NullPointerException(getIdentifier() + " has no display type");
		}

		// The visitor picks the widget; the unit binding and the current value are then applied to
		// whichever field comes back.
		final GenericDeviceNumberField<NumberDevice> field = display.visit(new NumberDeviceFieldVisitor());
		this.addUnit(field);
		field.setValue(this.getValue());
		return field;
	}
	
	@Override
	public ObjectProperty<UnitConverter> getUnitProperty() {
		if(cachedUnit == null) {
			final ObjectProperty<UnitConverter> baseUnit = getBaseUnit();
			// A factor other than 1 needs its own property, because the factor converter must be
			// chained after the base unit.
			if(conversionFactor != 1) {
				final ObjectProperty<UnitConverter> unitProperty = new SimpleObjectProperty<>();
				final UnitConverterConversionFactor unitConverterConversionFactor = new UnitConverterConversionFactor(conversionFactor);
				if (baseUnit != null) {
					// Rebuilds the chain whenever the base unit changes, putting the base
					// converter first and the factor second; a null base leaves the factor alone
					// in the chain.
					baseUnit.addListener((obs, ov, nv) -> {
						final List<UnitConverter> converters = new ArrayList<>();
						if(nv != null) {
							converters.add(nv);
						}
						converters.add(unitConverterConversionFactor);
						unitProperty.set(new UnitConverterChained(converters));
					});
					// Builds the first chain here, because the listener only reacts to later
					// changes.
					final List<UnitConverter> converters = new ArrayList<>();
					if(baseUnit.get() != null) {
						converters.add(baseUnit.get());
					}
					converters.add(unitConverterConversionFactor);
					unitProperty.set(new UnitConverterChained(converters));
				} else {
					// Without a base unit property, the factor converter is used alone.
					unitProperty.set(unitConverterConversionFactor);
				}
				cachedUnit = unitProperty;
			} else {
				// With factor 1 the base property is shared directly; if it is null, the cache
				// stays null and the lookup is repeated on the next call.
				cachedUnit = baseUnit;
			}
			
		}
		return cachedUnit;
	}

	private ObjectProperty<UnitConverter> getBaseUnit() {
		// May return null, which getUnitProperty and addUnit both handle.
		return getDisplayContext().unitProperty(getIdentifier(), unit);
	}

	/**
	 * Creates and return an horizontal slider for this device
	 * @return this slider
	 */
	private GenericDeviceNumberField<NumberDevice> createHorizontalSliderField(NumberDeviceDisplaySliderHorizontal sliderHorizontal){
		// Built with getStep, so a larger user step also coarsens the slider; the arrows are
		// hidden here, while the vertical slider keeps the field's default.
		final SliderNumberField field = new SliderNumberField(this, min, max,
				getStep(), numberFormat,
				sliderHorizontal.getSliderConverter(), Orientation.HORIZONTAL,
				sliderHorizontal.getSliderMarkDiscriminants(), sliderHorizontal.isSliderVisibleExportModeOnly());
		field.setSliderWidth(sliderHorizontal.getSliderLength());
		field.setSliderColor(sliderHorizontal.getSliderColor());
		field.setDeviceArrowVisibility(false);
		return field;
	}
	
	/**
	 * Creates and return a vertical slider for this device
	 * @return this slider
	 */
	private GenericDeviceNumberField<NumberDevice> createVerticalSliderField(NumberDeviceDisplaySliderVertical sliderVertical){
		final SliderNumberField field = new SliderNumberField(this,
				min, max, getStep(), numberFormat,
				sliderVertical.getSliderConverter(), Orientation.VERTICAL,
				sliderVertical.getSliderMarkDiscriminants(), sliderVertical.isSliderVisibleExportModeOnly());
		
		field.setSliderColor(sliderVertical.getSliderColor());
		field.setSliderWidth(sliderVertical.getSliderLength());
		
		return field;
	}
	
	private GenericDeviceNumberField<NumberDevice> createPotentiometerField(NumberDeviceDisplayPotentiometer potentiometer) {

		// Both helper devices are looked up by the ids in the potentiometer configuration and are
		// given to the field together with this device.
		final NumberDevice radiusPercentDevice = getDisplayContext().getDevice(NumberDevice.class, potentiometer.getRadiusPercentDeviceId());

		final NumberDevice angleLengthDevice = getDisplayContext().getDevice(NumberDevice.class, potentiometer.getAngleLengthDeviceId());
				
		return new PotentiometerNumberField(this, min, max, getStep(), numberFormat, radiusPercentDevice, angleLengthDevice);
	}
	private void addUnit(GenericDeviceNumberField<NumberDevice> field) {
		final ObjectProperty<UnitConverter> unitProperty = this.getUnitProperty();
		// Binding makes the field's converter follow the unit property, including later rebuilds
		// of the chain.
		if(unitProperty != null) {
			field.converterProperty().bind(unitProperty);
		}
	}

	@Override
	public GenericDeviceNumberField<NumberDevice> createSimpleField() {
		if(display == null) {
			// Without a display configuration the simple field is a plain number field with its
			// arrows hidden.
			return createNumberField(null);
		} else {
			final GenericDeviceNumberField<NumberDevice> field = display.visit(new SimpleNumberDeviceFieldVisitor());
			this.addUnit(field);
			field.setValue(this.getValue());
			return field;
		}
	}
	
	/**
	 * Creates and return a simple numeric field textfield
	 * @return this numeric textfield
	 */
	public NumberDeviceField createNumberField(NumberDeviceDisplayNumberField numberField){
		NumberDeviceField simpleField = new NumberDeviceField(this, min, max, getStep(), numberFormat); 
		// The step arrows show only when a number-field configuration is given and asks for them.
		simpleField.setDeviceArrowVisibility(numberField != null && numberField.isStepArrowVisible());
		simpleField.setValue(this.getValue());
		this.addUnit(simpleField);
		return simpleField;
	}
	
	
	/**
	 * Creates and return a joystick for this device
	 * @return this joystick
	 */
	public NumberDeviceWithJoystickField createVerticalJoystickField(NumberDeviceDisplayJoystickVertical joystickVertical){
		// The joystick fields receive the unit property through their constructor, not through
		// addUnit.
		return new NumberDeviceWithJoystickField(this, min, max, getStep(), numberFormat, getUnitProperty(), DeviceJoystickFactory.VERTICAL_JOYSTICK_FACTORY, joystickVertical.getJoystickName());
	}
	
	/**
	 * Creates and return a joystick for this device
	 * @return this joystick
	 */
	private GenericDeviceNumberField<NumberDevice> createThetaJoystickField(NumberDeviceDisplayJoystickTheta joystickTheta){
		return new NumberDeviceWithJoystickField(this, min, max, getStep(), numberFormat, getUnitProperty(), DeviceJoystickFactory.THETA_JOYSTICK_FACTORY, joystickTheta.getJoystickName());
	}
	
	
	@Override
	public boolean isValueValid(Object value) {
		// Accepts only Number instances inside the inclusive range and does not check the step; a
		// numeric string is rejected here even though convertValue would parse it.
		if(value instanceof Number valNum) {
			final double doubleValue = valNum.doubleValue();
			return doubleValue <= max && doubleValue >= min; 
		}
		return false;
	}
	@Override
	public void updateSpecifications() throws GalroliaDeviceException {
		final SubDeviceId identifier = getIdentifier();
		final DeviceManager updater = getDeviceManager();
		if(updater != null) {

			// min and max are replaced only when the manager returns a pair, and the step only
			// when it is finite, so NaN or an infinity keeps the previous step.
			final MinMaxDouble minMax = updater.getMinMax(identifier);
			if(minMax != null) {
				min = minMax.getMin();
				max = minMax.getMax();
			}
			final double newStep = updater.getStep(identifier);
			if(Double.isFinite(newStep)) {
				this.driverStep = newStep;
			}
		} 
		super.updateSpecifications();
	}
	
	@Override
	public DeviceConstraint getConstraint() {
		// Reports the effective step, including any user step.
		return new DeviceConstraint(min, max, getStep());
	}
	public String getJoystickName() {
		// Joystick displays carry their own name; every other display falls back to the device
		// name.
		if(display instanceof NumberDeviceDisplayJoystick joystickDisplay) {
			return joystickDisplay.getJoystickName();
		}
		return getName();
	}
	public double getConversionFactor() {
		return this.conversionFactor;
	}
	/**
	 * Maps each display type to its own widget.
	 */
	private final class NumberDeviceFieldVisitor implements NumberDeviceDisplayVisitor<GenericDeviceNumberField<NumberDevice>>{

		@Override
		public GenericDeviceNumberField<NumberDevice> visitJoystickTheta(NumberDeviceDisplayJoystickTheta joystickTheta) {
			return NumberDevice.this.createThetaJoystickField(joystickTheta);
		}

		@Override
		public GenericDeviceNumberField<NumberDevice> visitJoystickVertical(NumberDeviceDisplayJoystickVertical joystickVertical) {
			return NumberDevice.this.createVerticalJoystickField(joystickVertical);
		}

		@Override
		public GenericDeviceNumberField<NumberDevice> visitPotentiometer(NumberDeviceDisplayPotentiometer potentiometer) {
			return NumberDevice.this.createPotentiometerField(potentiometer);
		}

		@Override
		public GenericDeviceNumberField<NumberDevice> visitSliderHorizontal(
				NumberDeviceDisplaySliderHorizontal sliderHorizontal) {
			return NumberDevice.this.createHorizontalSliderField(sliderHorizontal);
		}

		@Override
		public GenericDeviceNumberField<NumberDevice> visitNumberField(NumberDeviceDisplayNumberField numberField) {
			return NumberDevice.this.createNumberField(numberField);
		}

		@Override
		public GenericDeviceNumberField<NumberDevice> visitDefault() {
			// Goes through createSimpleField, which visits the same display with the simple
			// visitor and ends in a plain number field.
			return NumberDevice.this.createSimpleField();
		}

		@Override
		public GenericDeviceNumberField<NumberDevice> visitSliderVertical(NumberDeviceDisplaySliderVertical sliderVertical) {
			return NumberDevice.this.createVerticalSliderField(sliderVertical);
		}

	}
	/**
	 * Joystick, potentiometer and default displays become a plain number field without arrows;
	 * sliders and configured number fields are kept.
	 */
	private final class SimpleNumberDeviceFieldVisitor implements NumberDeviceDisplayVisitor<GenericDeviceNumberField<NumberDevice>>{

		@Override
		public GenericDeviceNumberField<NumberDevice> visitJoystickTheta(NumberDeviceDisplayJoystickTheta joystickTheta) {
			return NumberDevice.this.createNumberField(null);
		}

		@Override
		public GenericDeviceNumberField<NumberDevice> visitJoystickVertical(NumberDeviceDisplayJoystickVertical joystickVertical) {
			return NumberDevice.this.createNumberField(null);
		}

		@Override
		public GenericDeviceNumberField<NumberDevice> visitPotentiometer(NumberDeviceDisplayPotentiometer potentiometer) {
			return NumberDevice.this.createNumberField(null);
		}

		@Override
		public GenericDeviceNumberField<NumberDevice> visitSliderHorizontal(
				NumberDeviceDisplaySliderHorizontal sliderHorizontal) {
			return NumberDevice.this.createHorizontalSliderField(sliderHorizontal);
		}

		@Override
		public GenericDeviceNumberField<NumberDevice> visitNumberField(NumberDeviceDisplayNumberField numberField) {
			return NumberDevice.this.createNumberField(numberField);
		}

		@Override
		public GenericDeviceNumberField<NumberDevice> visitDefault() {
			return NumberDevice.this.createNumberField(null);
		}

		@Override
		public GenericDeviceNumberField<NumberDevice> visitSliderVertical(NumberDeviceDisplaySliderVertical sliderVertical) {
			return NumberDevice.this.createVerticalSliderField(sliderVertical);
		}

	}
}
