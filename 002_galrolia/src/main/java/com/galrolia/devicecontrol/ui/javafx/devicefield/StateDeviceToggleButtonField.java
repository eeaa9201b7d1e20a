/*
 * Supplies the concrete parts of the state-device toggle field. Each device value becomes a radio
 * button restyled as a toggle button, and all of them sit in one horizontal box.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.devicecontrol.control.device.StateDevice;

import javafx.scene.control.RadioButton;
import javafx.scene.control.ToggleButton;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;

public class StateDeviceToggleButtonField extends StateDeviceToggleField<ToggleButton> {

    public StateDeviceToggleButtonField(StateDevice device) {
        super(device);
    }

    @Override
    protected ToggleButton createToggle(String text) {
        // A radio button styled as a toggle button
        RadioButton toggleButton = new RadioButton(text);
        // Swapping the style class keeps radio-button behaviour inside the toggle group, while the
        // stylesheet draws the control as a toggle button.
        toggleButton.getStyleClass().remove("radio-button");
        toggleButton.getStyleClass().add("toggle-button");
        return toggleButton;
    }

    @Override
    protected Pane createRoot() {
        HBox hBox = new HBox();
        hBox.getStyleClass().add("toggleButtonContainer");
        return hBox;
    }
}
