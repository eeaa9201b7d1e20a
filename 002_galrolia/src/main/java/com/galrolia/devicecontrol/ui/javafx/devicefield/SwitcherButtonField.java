/*
 * Shows a switcher device's open or closed state as a single button that flips a local boolean on
 * each press. The base class receives that boolean through booleanValueProperty, and the button
 * text follows it.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.devicecontrol.control.device.SwitcherDevice;

import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Button;

public class SwitcherButtonField extends OnOffDeviceChannelField<SwitcherDevice> {

    private static final String STYLE_CLASS = "switcher-element";

    private Button btn = new Button();
    private BooleanProperty value = new SimpleBooleanProperty();

    public SwitcherButtonField(SwitcherDevice device, Object openValue, Object closeValue, String openName, String closeName) {
        super(device, openValue, closeValue);
        btn.getStyleClass().add("button-secondary");
        value.addListener((obs, ov, nv) -> valueListeners.run());
        // The text is openName while the value is true and closeName while it is false, and it
        // updates automatically.
        btn.textProperty().bind(
            new When(value)
            .then(openName)
            .otherwise(closeName)
        );
        btn.setOnAction(e -> {
            // Each click inverts the state, which in turn runs the value listeners registered
            // above.
            value.set(!value.get());
        });
        updateReadOnly();
    }

    @Override
    public Button getFieldNodeImpl() {
        return btn;
    }

    @Override
    public String toString() {
        return value.get() ? "Open": "Close";
    }

    @Override
    protected String getAdditionalStyleClass() {
        return STYLE_CLASS;
    }

    @Override
    protected BooleanProperty booleanValueProperty() {
        return value;
    }
}
