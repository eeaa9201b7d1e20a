/*
 * Configuration tab that puts the camera pane on the left and the settings pane, wrapped in a
 * styled StackPane, on the right, with setSeparatorPosition(0.3). cameraPane is null until
 * setCameraPane is called, so getLeftNode returns null before then.
 */
package view;

import javafx.scene.layout.Region;
import javafx.scene.layout.StackPane;

import view.configuration.camera.CameraPane;
import view.configuration.settings.Settings;

public class ConfigurationTab extends TabSelecterElement {
    public CameraPane cameraPane;
    public Settings settings = new Settings();
    public StackPane settingsContainer = new StackPane(settings);

    public ConfigurationTab() {
        settingsContainer.getStyleClass().add("settings-container");
        setSeparatorPosition(0.3);
    }

    public void setCameraPane(CameraPane cameraPane) {
        this.cameraPane = cameraPane;
    }

    @Override
    public Region getRightNode() {
        return settingsContainer;
    }

    @Override
    public Region getLeftNode() {
        return cameraPane;
    }
}
