/*
 * Lets the user pick one of the visible cameras, and exchanges the choice by camera name rather
 * than by Camera object.
 */
package basicElement.fxElement.valueEditor;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;

public class ValueEditorCamera implements ValueEditor {

    private ComboBox<Camera> cb = new ComboBox<>();

    public ValueEditorCamera() {
        // The list is filled once, at construction, so cameras that become visible later do not
        // appear.
        cb.getItems().setAll(AllDevices.getCameraManager().getVisibleCameras());
    }

    @Override
    public Node getNode() {
        return cb;
    }

    @Override
    public Object getValue() {
        Camera selected = cb.getValue();
        // Returns the name, or null when nothing is chosen, in the form setValue accepts back.
        return selected != null ? selected.getCameraName() : null;
    }

    @Override
    public void setValue(Object value) {
        if (value == null) {
            cb.setValue(null);
            return;
        }

        String nameToFind = value.toString();

        // Names match ignoring case; with no match the previous selection stays.
        for (Camera camera : cb.getItems()) {
            if (camera.getCameraName().equalsIgnoreCase(nameToFind)) {
                cb.setValue(camera);
                return;
            }
        }
    }
}
