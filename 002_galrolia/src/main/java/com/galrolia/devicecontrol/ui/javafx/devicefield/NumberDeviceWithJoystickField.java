/*
 * Wraps a numeric device field inside a joystick control. The usual label-and-field row is
 * inserted into the joystick, and the joystick's step field is kept in two-way sync with the
 * device step. The shared changing flag stops each update from echoing back through the other
 * listener.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.ui.javafx.joystick.DeviceJoystick;
import com.galrolia.devicecontrol.ui.javafx.joystick.JoystickNumberDeviceConsumer;

import javafx.beans.property.ObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class NumberDeviceWithJoystickField extends NumberDeviceField {

	private DeviceJoystick joystick;
	private boolean changing = false;

	public NumberDeviceWithJoystickField(NumberDevice device, double min, double max, double step, String format, ObjectProperty<UnitConverter> unit, DeviceJoystickFactory factory, String joystickDisplayName) {
		super(device, min , max , step , format);
		Label text = new Label(device.getName());
		used.set(true);
		joystick = factory.create(joystickDisplayName, device.getStep(), unit);
		// super is called explicitly because the override below returns the joystick, which would
		// otherwise be nested inside itself.
		HBox defaultField = new HBox(text, super.getFieldNodeImpl());
		defaultField.getStyleClass().add("stepBox");
		joystick.addExtraNode(0, defaultField);
		joystick.setFactorUpdateConsumer(new JoystickNumberDeviceConsumer(device));
		updateReadOnly();
		
		joystick.getStepNumberField().valueProperty().addListener((obs, o, n2) -> {
			if(!changing && n2 != null) {
				changing = true;
				device.setUserStep(n2.doubleValue());
				changing = false;
			}
		});
		device.addSpecificationListener(() -> {
			if(!changing) {
				changing = true;
				joystick.getStepNumberField().setValue(device.getStep());
				changing = false;
			}
		});
	}

	@Override
	public Node getFieldNodeImpl() {
		return joystick;
	}

	@Override
	protected boolean isLabelDisplayed() {
		return false;
	}
}
