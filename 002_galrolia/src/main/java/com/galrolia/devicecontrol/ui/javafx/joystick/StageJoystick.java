/*
 * Builds a two-axis stage joystick. The arrows come from XYJoystick, and the extra rows show live
 * number fields for an optional x and y device. The step field and the devices' step stay in sync
 * both ways. Editing the step pushes it to each present axis through setUserStep. A specification
 * change on the x axis, or on the y axis when x is absent, writes that axis's step back into the
 * field. A shared changing flag stops each direction from re-triggering the other, and clear stops
 * both fields' device synchronization.
 */
package com.galrolia.devicecontrol.ui.javafx.joystick;

import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.ui.javafx.devicefield.GenericDeviceNumberField;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ChangeListener;

public class StageJoystick extends XYJoystick {

    /**
     * Null when the matching axis is not given; clear checks for this before stopping
     * synchronization.
     */
    private GenericDeviceNumberField<?> xField;
    private GenericDeviceNumberField<?> yField;
    
    /**
     * Set while one sync direction is writing, so the listener on the other side ignores the echo
     * instead of bouncing the value back.
     */
    private boolean changing = false;

    public StageJoystick(String name, NumberDevice xAxis, NumberDevice yAxis, 
                         ObjectProperty<UnitConverter> unit, Consumer<double[]> updater) {
        // The initial step comes from the x axis, else the y axis, else 1.0; for example, x null
        // and a y step of 0.5 gives 0.5.
        super(xAxis != null ? xAxis.getStep() : (yAxis != null ? yAxis.getStep() : 1.0), unit);
        this.setFactorUpdateConsumer(updater);
        this.setCenterLabel(name);

        // Configure the x axis field if provided
        if (xAxis != null) {
            xField = xAxis.createSimpleField();
            xField.synchronizeWithDevice();

            ObjectProperty<UnitConverter> xUnit = xAxis.getUnitProperty();
            if (xUnit != null) {
                // Binding makes the field's displayed unit follow the device's unit; without a
                // unit property, the field keeps its own converter.
                xField.converterProperty().bind(xUnit);
            }

            xField.setDeviceArrowVisibility(false);
            addExtraNode(0, xField.getLabelAndFieldNode());
        }

        // Configure the y axis field if provided
        if (yAxis != null) {
            yField = yAxis.createSimpleField();
            yField.synchronizeWithDevice();

            ObjectProperty<UnitConverter> yUnit = yAxis.getUnitProperty();
            if (yUnit != null) {
                yField.converterProperty().bind(yUnit);
            }

            yField.setDeviceArrowVisibility(false);
            // Add to the second row slot (index 1) regardless of xAxis presence
            addExtraNode(1, yField.getLabelAndFieldNode());
        }

        // Step synchronization — push the step to every available axis
        getStepNumberField().valueProperty().addListener((ChangeListener<Number>) (observable, oldValue, newValue) -> {
            if (!changing && newValue != null) {
                changing = true;
                if (xAxis != null)
                    xAxis.setUserStep(newValue.doubleValue());
                if (yAxis != null)
                    yAxis.setUserStep(newValue.doubleValue());
                changing = false;
            }
        });

        // Only one axis feeds its step back, so a y-only stage still tracks its device while a
        // two-axis stage follows x.
        if (xAxis != null) {
            xAxis.addSpecificationListener(() -> {
                if (!changing) {
                    changing = true;
                    getStepNumberField().setValue(xAxis.getStep());
                    changing = false;
                }
            });
        } else if (yAxis != null) {
            yAxis.addSpecificationListener(() -> {
                if (!changing) {
                    changing = true;
                    getStepNumberField().setValue(yAxis.getStep());
                    changing = false;
                }
            });
        }
    }

    @Override
    public void clear() {
        if (xField != null) xField.clearSynchronization();
        if (yField != null) yField.clearSynchronization();
    }
}
