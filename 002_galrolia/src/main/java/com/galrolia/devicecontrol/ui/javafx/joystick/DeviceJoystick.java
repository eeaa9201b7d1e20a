package com.galrolia.devicecontrol.ui.javafx.joystick;

import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.ui.javafx.devicefield.NumberField;
import com.galrolia.devicecontrol.ui.javafx.utils.LengthUnitUtils;
import com.galrolia.utils.fx.i18n.I18N;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * Joystick that displays a "step" field in the extra box to control the distance of moves.
 * Be carefull, when clearing the joystick be sure to call {@link #clear()} to properly remove the listeners of the step field.
 */
public class DeviceJoystick extends Joystick {
 
    static final double TRIANGLE_LENGHT = 16;
    static final double TRIANGLE_BASE = 14;
    static final int DEFAULT_STEP = 1;

    private NumberField step;
    private HBox stepBox;

    /**
     * The default step is 1 with no unit.
     */
    public DeviceJoystick(int dimensionNb) { this(dimensionNb,DEFAULT_STEP); }
    public DeviceJoystick(int dimensionNb, double initialStep) { this(dimensionNb,initialStep, null); }
    public DeviceJoystick(int dimensionNb, double initialStep, ObjectProperty<UnitConverter> unit) {
        super(dimensionNb);
        grid.getStyleClass().add("gridBtn");

        step = new NumberField(initialStep, unit);
        Label label = new Label();
        // Without a unit the label shows only the translated text; with one, the unit is bound
        // into it and tracks changes.
        if(unit == null) {
            label.textProperty().bind(I18N.createStringBinding(762));
        }else {
            LengthUnitUtils.bindUnit(unit, I18N.createStringBinding(762), label.textProperty());
        }
        stepBox = new HBox(label,step);
        stepBox.getStyleClass().add("stepBox");
        // The step field sits in the extra box to the right of the grid.
        extraBox.getChildren().add(stepBox);
    }

    public double getStep(){
        // Moves are scaled by this value.
        return step.getValue();
    }
    public NumberField getStepNumberField() {
        return step;
    }
    protected final void setStep(double step){
        this.step.setValue(step);
    }

    /**
     * This must be called when the joystick is discarded, otherwise the step field's listeners
     * stay attached.
     */
    public void clear(){
        step.clearListeners();
    }

}
