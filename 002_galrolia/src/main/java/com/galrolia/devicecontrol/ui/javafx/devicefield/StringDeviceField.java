/*
 * Edits a string device through a single text field. Typed text notifies value listeners at once,
 * but reaches the device only when Enter fires the action or the field loses focus. Device changes
 * are written back into the field, and the listener-disabled flag keeps each direction from
 * echoing the other.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.devicecontrol.control.device.StringDevice;
import com.galrolia.devicecontrol.ui.javafx.utils.FxSafeRunner;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;

public class StringDeviceField extends DeviceField<StringDevice> {

    private final TextField field = new TextField();
    private Runnable deviceListener;
    private ChangeListener<? super Boolean> fieldFocusListener;

    public StringDeviceField(StringDevice device) {
        super(device);
        field.textProperty().addListener((obs, ov, nv) -> valueListeners.run());
        // When the device has no tooltip of its own, a tooltip showing the current text is
        // installed and kept in step with the text through the value listeners.
        if (device.getToolTip() == null && field.getText() != null) {
            Tooltip valueTooltip = new Tooltip(field.getText());
            Tooltip.install(getFieldNodeImpl(), valueTooltip);
            valueListeners.add(() -> valueTooltip.setText(field.getText()));
        }
        updateReadOnly();
    }

    @Override
    public Object getValue() {
        return field.getText();
    }

    @Override
    public void setValue(Object obj) {
        // Null becomes null text rather than the string "null".
        field.setText(obj == null ? null : obj.toString());
    }

    @Override
    public Node getFieldNodeImpl() {
        return field;
    }

    @Override
    public void synchronizeWithDevice() {
        // Runs the copy through FxSafeRunner and holds the flag while the text is replaced, so
        // onFieldChanged does not act during it.
        deviceListener = () -> FxSafeRunner.runSafe(() -> {
            if (!isListenerDisabled()) {
                setListenerDisabled(true);
                setValue(device.getValue());
                setListenerDisabled(false);
            }
        });
        device.addValueListener(deviceListener);
        field.setOnAction(e -> {
            System.out.println("ACTION");
            onFieldChanged();
        });
        fieldFocusListener = (obs, ov, nv) -> {
            // Only the change to unfocused commits; gaining focus does nothing.
            if (!nv) {
                System.out.println("UNFOCUSED");
                onFieldChanged();
            }
        };
        field.focusedProperty().addListener(fieldFocusListener);
        super.synchronizeWithDevice();
    }

    private void onFieldChanged() {
        // Skipped while a device update holds the flag. It sets the flag itself, so a device
        // notification delivered while the write is in progress is not copied back into the field.
        if (!isListenerDisabled()) {
            setListenerDisabled(true);
            device.setValue(field.getText());
            setListenerDisabled(false);
        }
    }

    @Override
    protected void clearSynchronization() {
        super.clearSynchronization();
        if (deviceListener != null) {
            device.removeValueListener(deviceListener);
        }
        // Removing the Enter handler stops the field from committing after synchronization ends.
        field.setOnAction(null);
        if (fieldFocusListener != null) {
            field.focusedProperty().removeListener(fieldFocusListener);
        }
    }
}
