/*
 * Builds a one-axis joystick on DeviceJoystick: up and down triangles call update with plus or
 * minus the current step, around a centre label in column 1 of the grid. The device constructors
 * take the initial step from the device, add that device's number field as extra node 0, and
 * register a JoystickNumberDeviceConsumer for the device as the factor update consumer.
 */
package com.galrolia.devicecontrol.ui.javafx.joystick;

import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.ui.javafx.devicefield.GenericDeviceNumberField;
import com.galrolia.utils.fx.widgets.InscButton;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.HPos;
import javafx.scene.layout.GridPane;
import javafx.scene.shape.Polygon;
import javafx.scene.text.Text;

public class ZJoystick extends DeviceJoystick {

	private static final String DEFAULT_CENTER_LABEL = "Z";

    /**
     * Stays null unless a device constructor was used; getDeviceField and clear both allow for
     * that.
     */
    private GenericDeviceNumberField<?> deviceField;
	
	public ZJoystick() {
		this(DEFAULT_CENTER_LABEL, DEFAULT_STEP, null);
	}
	
	public ZJoystick(double initialStep) {
		this(DEFAULT_CENTER_LABEL, initialStep, null);
	}
	
	public ZJoystick(String centerLabel, double initialStep, ObjectProperty<UnitConverter> unit) {
		super(1, initialStep, unit);
		
		InscButton n = new InscButton(new Polygon(0, 0, TRIANGLE_BASE, 0, TRIANGLE_BASE / 2, -TRIANGLE_LENGHT));
		InscButton s = new InscButton(new Polygon(0, 0, TRIANGLE_BASE, 0, TRIANGLE_BASE / 2, TRIANGLE_LENGHT));
		
		// setOnAction fires once per click, so each click makes one update of one step; up passes
		// a positive step, down a negative one.
		n.setOnAction(event -> update(getStep()));
		s.setOnAction(event -> update(-getStep()));
		
		n.setName("zJoystickUp");
		s.setName("zJoystickDown");
			
		grid.add(n, 1, 0);
		grid.add(s, 1, 2);
		
		Text label = new Text(centerLabel);
		
		GridPane.setHalignment(n, HPos.CENTER);
    	GridPane.setHalignment(label, HPos.CENTER);
    	GridPane.setHalignment(s, HPos.CENTER);
        
        grid.add(label, 1, 1);
		
	}

    public ZJoystick(NumberDevice device) {
        this(device, null);
    }

    public ZJoystick(NumberDevice device, ObjectProperty<UnitConverter> unitProperty) {
        this(DEFAULT_CENTER_LABEL, device, unitProperty);
    }

	public ZJoystick(String joystickLabel,NumberDevice device, ObjectProperty<UnitConverter> unitProperty) {
		this(joystickLabel, device.getStep(), unitProperty);

		deviceField = device.createSimpleField();
        // The field follows the given unit property only when there is one; otherwise its
        // converter property is left unbound.
        if (unitProperty != null) deviceField.converterProperty().bind(unitProperty);
        deviceField.synchronizeWithDevice();
        addExtraNode(0, deviceField.getLabelAndFieldNode());

        setFactorUpdateConsumer(new JoystickNumberDeviceConsumer(device));
	}

    /**
     * Returns the internal device field, if this joystick was created from a device.
     *
     * @return Device field or {@code null}.
     */
    public GenericDeviceNumberField<?> getDeviceField() {
        return deviceField;
    }

    /** {@inheritDoc} */
    @Override
    public void clear() {
        super.clear();
        if (deviceField != null) deviceField.clear();
    }
}
