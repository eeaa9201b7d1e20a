/*
 * Device field that edits a NumberDevice through a SpinnerDoubleConverter. Spinner step and limits
 * start from the constructor arguments and are later refreshed from the device whenever its
 * specification changes. synchronizeWithDevice installs two-way listeners between device value and
 * spinner, guarded by the inherited listenerDisabled flag. toDisplayValue and toDeviceValue are
 * the hooks for converting between the device's value object and the spinner's double. clear
 * removes these listeners and unbinds the spinner's converter.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.ui.javafx.utils.FxSafeRunner;
import com.galrolia.devicecontrol.ui.javafx.utils.SpinnerDoubleConverter;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;

public abstract class GenericDeviceNumberField<T extends NumberDevice> extends DeviceField<T> {
	
	private SpinnerDoubleConverter field;
	
	/**
	 * Last maximum given to the spinner, which updateRange uses to choose the order of setters.
	 */
	private double rangeMax;
	
	private Runnable specificationListener = () -> FxSafeRunner.runSafe(() -> {updateRange();});
	
	public GenericDeviceNumberField(T device, double min, double max, double step) {
		this(device, min, max, step, null);
	}
	
	public GenericDeviceNumberField(T device, double min, double max, double step, String numberFormat) {
		this(device, min, max, step, numberFormat, null);
	}
	
	public GenericDeviceNumberField(T device, double min, double max, double step, String numberFormat, ObjectProperty<UnitConverter> converter) {
		super(device);
		// The spinner starts at min as its initial value.
		field = new SpinnerDoubleConverter(min, max, min, step, numberFormat, converter);
		rangeMax = max;
		// Spinner changes notify value listeners whether or not synchronization is active.
		field.valueProperty().addListener((obs, ov, nv) -> valueListeners.run());
		device.addSpecificationListener(specificationListener);
	}
	
	private void updateRange() {
		field.setStep(device.getStep());
		// The order of the min and max setters depends on whether device min exceeds the current spinner max, so the
		// spinner never sees its two limits crossed in between.
		if (device.getMin() > rangeMax) {
			// For a spinner at 0..10 and a device at 20..30, the max becomes 30 first and then the
			// min becomes 20; setting the min first would give 20 with a max of 10.
			field.setMax(device.getMax());
			field.setMin(device.getMin());
		} else {
			field.setMin(device.getMin());
			field.setMax(device.getMax());
		}
		rangeMax = device.getMax();
	}
	
	@Override
	public Double getValue() {
		return field.getValue();
	}

	@Override
	public Node getFieldNodeImpl() {
		return field;
	}
	
	@Override
	public void setValue(Object obj) {
		// Non-numeric input, including null, leaves the spinner unchanged.
		if (obj instanceof Number) {
			field.setValue(((Number)obj).doubleValue());
		}
	}

	private Runnable deviceListener;
	private InvalidationListener fieldListener;
	
	@Override
	public void synchronizeWithDevice() {
		// Device updates are skipped while the field is writing to the device or the user is
		// editing, so typed text is not overwritten.
		deviceListener = () -> FxSafeRunner.runSafe(() -> {
			if (!this.isListenerDisabled() && !field.isEditing()) {
				this.setListenerDisabled(true);
				field.setValue(this.toDisplayValue(device.getValue()));
				this.setListenerDisabled(false);
			}
		});
		// Spinner changes are written to the device through toDeviceValue, with the guard set so
		// the device listener's echo is ignored.
		fieldListener = obs -> {
			if (!this.isListenerDisabled()) {
				this.setListenerDisabled(true);
				device.setValue(toDeviceValue(field.getValue()));
				this.setListenerDisabled(false);
			}
		};
		this.device.addValueListener(deviceListener);
		field.valueProperty().addListener(fieldListener);
		// The inherited step copies the current device value into the spinner with the guard set,
		// so fieldListener does not write it back.
		super.synchronizeWithDevice();
	}
	
	@Override
	public void clearSynchronization() {
		super.clearSynchronization();
		if (deviceListener != null) {
			this.device.removeValueListener(deviceListener);
		}
		if (fieldListener != null) {
			field.valueProperty().removeListener(fieldListener);
		}
	}
	
	@Override
	public void clear() {
		super.clear();
		device.removeSpecificationListener(specificationListener);
		field.converterProperty().unbind();
		field.clearListeners();
	}
	
	/**
	 * Non-numeric device values, including null, are shown as 0.0.
	 */
	public double toDisplayValue(Object objValue) {
		if (objValue instanceof Number) {
			return ((Number) objValue).doubleValue();
		}
		return 0.0;
	}
	
	/**
	 * Passes the double through unchanged as a boxed Double; subclasses override this for other
	 * device value types.
	 */
	public Object toDeviceValue(double value) {
		return value;
	}

	@Override
	protected String getAdditionalStyleClass() {
		return "numberDevice";
	}
	
	public ObjectProperty<UnitConverter> converterProperty() {
		return field.converterProperty();
	}
	
	protected SpinnerDoubleConverter getSpinner(){
		return field;
	}
	
	public void setDeviceArrowVisibility(boolean visible) {
		field.setArrowVisibility(visible);
	}
	
}
