/*
 * Shows a state device's allowed values as mutually exclusive toggles and links the selection to
 * the device. The root pane and its toggles are built lazily, the first time the node is
 * requested. Each toggle keeps the raw driver value as user data and shows a converted label.
 * Synchronization adds two listeners that share the listener-disabled flag, so a change pushed
 * from one side is not echoed back.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.devicecontrol.control.device.DeviceDriverValueConverter;
import com.galrolia.devicecontrol.control.device.StateDevice;
import com.galrolia.devicecontrol.ui.javafx.utils.FxSafeRunner;

import java.util.Objects;

import javafx.beans.InvalidationListener;
import javafx.scene.Node;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Pane;

public abstract class StateDeviceToggleField<T extends Node & Toggle> extends DeviceField<StateDevice> {
    static final String NO_ELEMENT = "NO";

    private ToggleGroup toggleGroup = new ToggleGroup();
    private Pane node;
    private Runnable deviceListener;
    private InvalidationListener fieldListener;

    public StateDeviceToggleField(StateDevice device) {
        super(device);
        // Any selection change, whether from the user or from setValue, notifies the field's value
        // listeners.
        toggleGroup.selectedToggleProperty().addListener((obs, ov, nv) -> valueListeners.run());
    }

    /**
     * Rebuilds both the toggle group and the root's children from the device's current values;
     * node must already exist, which getFieldNodeImpl ensures before the first call.
     */
    public final void updateItems() {
        toggleGroup.getToggles().clear();
        node.getChildren().clear();
        for (String item: device.getValues()) {
            String displayedName = item;
            DeviceDriverValueConverter converter = device.getConverter();
            if (converter != null) {
                Object local = converter.convertDriverToLocal(item);
                // When there is no converter, or it returns null, the raw driver value is shown as
                // the label.
                if (local != null) {
                    displayedName = local.toString();
                }
            }
            T toggle = createToggle(displayedName);
            toggle.setToggleGroup(toggleGroup);
            // Storing the driver value rather than the label makes getValue and setValue work in
            // driver terms.
            toggle.setUserData(item);
            node.getChildren().add(toggle);
        }
    }

    protected abstract T createToggle(String text);

    protected abstract Pane createRoot();

    @Override
    public Object getValue() {
        Toggle selected = toggleGroup.getSelectedToggle();
        if (selected == null) {
            return null;
        }
        return selected.getUserData();
    }

    @Override
    public String toString() {
        return Objects.toString(getValue());
    }

    @Override
    public Node getFieldNodeImpl() {
        if (node == null) {
            node = createRoot();
            updateItems();
            updateReadOnly();
        }
        return node;
    }
    
    @Override
    public void setValue(Object value) {
        // Each toggle is selected only if its user data equals value, so null or a value that
        // matches no toggle leaves none selected.
        for (Toggle toggle: toggleGroup.getToggles()) {
            toggle.setSelected(Objects.equals(value, toggle.getUserData()));
        }
    }

    @Override
    public void synchronizeWithDevice() {
        super.synchronizeWithDevice();
        
        // On a selection change, pushes the selected driver value to the device, or null if
        // nothing is selected; exceptions are printed and the flag is still cleared.
        fieldListener = obs -> {
            if (!isListenerDisabled()) {
                setListenerDisabled(true);
                try {
                    device.setValue(getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setListenerDisabled(false);
            }
        };
        // Device changes are copied into the toggles while the flag is set, so the selection
        // events this causes do not write back to the device.
        deviceListener = () -> FxSafeRunner.runSafe(() -> {
            if (!isListenerDisabled()) {
                setListenerDisabled(true);
                setValue(device.getValue());
                setListenerDisabled(false);
            }
        });
        toggleGroup.selectedToggleProperty().addListener(fieldListener);
        device.addValueListener(deviceListener);
    }

    @Override
    public void clearSynchronization() {
        super.clearSynchronization();
        if (deviceListener != null) {
            device.removeValueListener(deviceListener);
        }
        if (fieldListener != null) {
            toggleGroup.selectedToggleProperty().removeListener(fieldListener);
        }
    }
}
