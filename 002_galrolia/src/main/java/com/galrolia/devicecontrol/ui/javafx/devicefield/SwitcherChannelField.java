/*
 * Presents a switcher device through a Switcher widget labelled with the device's string form. The
 * widget's selected property serves directly as the boolean state handed to the base class.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.devicecontrol.control.device.SwitcherDevice;
import com.galrolia.utils.fx.widgets.Switcher;

import javafx.beans.property.BooleanProperty;

public class SwitcherChannelField extends OnOffDeviceChannelField<SwitcherDevice> {

    private static final String STYLE_CLASS = "switcher-element";

    Switcher switcher = new Switcher();

    public SwitcherChannelField(SwitcherDevice device, Object openValue, Object closeValue) {
        super(device, openValue, closeValue);
        switcher.setName(device.toString());
        // Every change of the widget's selection notifies the value listeners.
        switcher.selectedProperty().addListener((obs, ov, nv) -> valueListeners.run());
        updateReadOnly();
    }

    @Override
    public Switcher getFieldNodeImpl() {
        return switcher;
    }

    @Override
    public String toString() {
        return switcher.isSelected() ? "Open": "Close";
    }

    @Override
    protected String getAdditionalStyleClass() {
        return STYLE_CLASS;
    }

    @Override
    protected BooleanProperty booleanValueProperty() {
        // Returning the widget's own property makes the widget and the boolean state one and the
        // same, with no copying between them.
        return switcher.selectedProperty();
    }
}
