/*
 * Provides a one-dimensional rotation joystick: two curved arrow buttons on either side of a
 * centred label, each calling the parent's update with plus or minus the current step. The device
 * constructor adds a synchronized value field for a NumberDevice and routes step updates to it
 * through a JoystickNumberDeviceConsumer. clear stops that synchronization.
 */
package com.galrolia.devicecontrol.ui.javafx.joystick;

import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.ui.javafx.devicefield.GenericDeviceNumberField;
import com.galrolia.utils.fx.widgets.InscButton;

import javafx.beans.property.ObjectProperty;
import javafx.geometry.HPos;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

public class ThetaJoystick extends DeviceJoystick {

    private static final String THETA_CHAR = "Θ";
    private GenericDeviceNumberField<?> deviceField;

    public ThetaJoystick() {
        // Chains to the three-argument form with the Θ label and no unit.
        this(DEFAULT_STEP, null);
    }

    public ThetaJoystick(double initialStep) {
        this(initialStep, null);
    }

    public ThetaJoystick(final double initialStep, ObjectProperty<UnitConverter> unit) {
        this(THETA_CHAR, initialStep, unit);
    }

    /**
     * Creates a one-dimensional joystick with separated arrows and a centred label.
     *
     * @param name         Label displayed in the centre
     * @param initialStep  Initial step value
     * @param unit         Displayed unit
     */
    public ThetaJoystick(String name, final double initialStep, ObjectProperty<UnitConverter> unit) {
        super(1, initialStep, unit);
        this.getStyleClass().add("thetaJoystickPane");

        // Both arrows reuse the same icon rotated -90 degrees; the east one is also mirrored
        // vertically so the pair point in opposite directions.
        FontIcon eastArrow = new FontIcon(Material.REDO);
        FontIcon westArrow = new FontIcon(Material.REDO);
        westArrow.setRotate(-90.0);
        eastArrow.setRotate(-90);
        eastArrow.setScaleY(-1);
        InscButton e = new InscButton(eastArrow);
        InscButton w = new InscButton(westArrow);

        e.setName("thetaJoystickRight");
        w.setName("thetaJoystickLeft");

        // The left button adds the step and the right one subtracts it; for example, step 2 gives
        // update(2) and update(-2).
        w.setOnAction(event -> update(getStep()));
        e.setOnAction(event -> update(-getStep()));

        grid.add(w, 0, 1);
        grid.add(e, 2, 1);
        Text label = new Text(name);
        GridPane.setHalignment(label, HPos.CENTER);
        grid.add(label, 1, 1);
    }

    public ThetaJoystick(NumberDevice device) {
        // The device's step becomes the initial step, and no unit property is passed to the
        // parent.
        this(device.getStep());

        deviceField = device.createDeviceField();
        deviceField.synchronizeWithDevice();
        // The field takes extra slot 0, and deviceField stays null for the other constructors,
        // which clear checks for.
        addExtraNode(0, deviceField.getLabelAndFieldNode());

        setFactorUpdateConsumer(new JoystickNumberDeviceConsumer(device));
    }

    @Override
    public void clear() {
        if (deviceField != null) deviceField.clearSynchronization();
    }
}
