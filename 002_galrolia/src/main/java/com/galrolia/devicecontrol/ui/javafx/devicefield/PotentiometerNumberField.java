/*
 * Pairs a rotary potentiometer widget with the inherited spinner, and two listeners guarded by
 * changing mirror values between them. Two optional helper devices, a radius percent and an
 * azimuthal length in degrees, shape the dial. While the field is synchronized their values are
 * copied into local properties, and those properties are bound to the widget when its node is
 * first built.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.ui.javafx.utils.FxSafeRunner;
import com.galrolia.devicecontrol.ui.javafx.utils.PotentiometerField;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.Node;
import javafx.scene.layout.HBox;

public class PotentiometerNumberField extends GenericDeviceNumberField<NumberDevice>{

	private PotentiometerField potentiometer;
	private HBox fieldContainer;
	private boolean changing = false;

	private DoubleProperty radiusPercent = new SimpleDoubleProperty();
	private DoubleProperty azymutalLengthDegree = new SimpleDoubleProperty();


	private NumberDevice radiusPercentDevice;
	private NumberDevice azymutalLengthDegreeDevice;
	private Runnable radiusListener;
	private Runnable azymutalLengthDegreeListener;
	
	public PotentiometerNumberField(NumberDevice device, double minValue,
			double maxValue, double step, String format, NumberDevice radiusPercentDevice, NumberDevice angleLengthDevice) {
		super(device, minValue, maxValue, step, format);
		potentiometer = new PotentiometerField();
		this.radiusPercentDevice = radiusPercentDevice;
		this.azymutalLengthDegreeDevice = angleLengthDevice;

		potentiometer.valueProperty().addListener((obs, o, n) -> {
			if(!changing) {
				changing = true;
				// Snaps toward zero onto a multiple of step. With step 0.5, a value of 2.7 leaves
				// remainder 0.2 and becomes 2.5, while -2.7 becomes -2.5.
				getSpinner().setValue(n.doubleValue() - (n.doubleValue() % step));
				changing = false;
			}
		});
		getSpinner().valueProperty().addListener((obs, o, n) -> {
			if(!changing) {
				changing = true;
				// Spinner values reach the dial unchanged, without snapping.
				potentiometer.setValue(n.doubleValue());
				changing = false;
			}
		});
		updateReadOnly();

	}

	@Override
	public void synchronizeWithDevice() {
		super.synchronizeWithDevice();
		// Each helper device is read once right after registering, so the dial shows its current
		// value before any change. The devices may notify from other threads, so their updates go
		// through FxSafeRunner.
		if(radiusPercentDevice != null) {
			radiusListener =() -> FxSafeRunner.runSafe(() -> radiusPercent.set(radiusPercentDevice.getValue()));
			radiusPercentDevice.addValueListener(radiusListener);
			radiusPercent.set(radiusPercentDevice.getValue());
		}
		if(azymutalLengthDegreeDevice != null) {
			azymutalLengthDegreeListener =() -> FxSafeRunner.runSafe(() -> azymutalLengthDegree.set(azymutalLengthDegreeDevice.getValue()));
			azymutalLengthDegreeDevice.addValueListener(azymutalLengthDegreeListener);
			azymutalLengthDegree.set(azymutalLengthDegreeDevice.getValue());
		}
	}

	@Override
	public void clearSynchronization() {
		super.clearSynchronization();
		if(azymutalLengthDegreeDevice != null) {
			// Listeners are removed only for helper devices that were supplied.
			azymutalLengthDegreeDevice.removeValueListener(azymutalLengthDegreeListener);
		}
		if(radiusPercentDevice != null) {
			radiusPercentDevice.removeValueListener(radiusListener);
		}
	}

	@Override
	public Node getFieldNodeImpl() {
		// Built once and cached, so the bindings are created only on the first call.
		if(fieldContainer == null) {
			// Azimuthal mode needs both a length above 1 degree and a radius above 1 percent. The
			// track position is the radius as a fraction, so 40 percent gives 0.4.
			potentiometer.azymutalProperty().bind(azymutalLengthDegree.greaterThan(1).and(radiusPercent.greaterThan(1)));
			potentiometer.azymutalLengthProperty().bind(azymutalLengthDegree);
			potentiometer.trackPositionProperty().bind(radiusPercent.divide(100));
			fieldContainer = new HBox(potentiometer, super.getFieldNodeImpl());
			fieldContainer.getStyleClass().addAll("fieldContainer");
		}
		return fieldContainer;
	}

	@Override
	protected String getAdditionalStyleClass() {
		return "potentiometerNumberDevice";
	}
}
