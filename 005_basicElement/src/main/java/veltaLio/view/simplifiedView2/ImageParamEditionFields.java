/*
 * Holds one image node's editable fields: a multi-select of visible cameras and an exposure
 * spinner. Both are filled from the ImageNode on construction. getCamera and getExposure read the
 * edited values back as camera names and a number.
 */
package veltaLio.view.simplifiedView2;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;

import com.galrolia.devicecontrol.ui.javafx.utils.SpinnerDoubleConverter;
import com.galrolia.graph.ParamEditionFields;

import veltaLio.model.node.ImageNode;

import java.util.List;
import java.util.stream.Collectors;

import org.controlsfx.control.CheckComboBox;

import view.displaySettings.OtherSettings;

public class ImageParamEditionFields implements ParamEditionFields {
    private final CheckComboBox<Camera> cameraField = new CheckComboBox<>();
    /**
     * Exposure ranges from 0 up to Double.MAX_VALUE, and its unit follows the shared time unit
     * setting.
     */
    private final SpinnerDoubleConverter exposureField = new SpinnerDoubleConverter(0,Double.MAX_VALUE, 0, 1, null, OtherSettings.timeUnitProperty());
    private ImageNode imageNode;

    public ImageParamEditionFields(ImageNode imageNode) {
        this.imageNode = imageNode;
        cameraField.getItems().setAll(AllDevices.getCameraManager().getVisibleCameras());
        List<String> cameras = imageNode.getCamera();
        // Stored names are resolved to Camera objects through the camera manager before they are
        // checked.
        for (String camera : cameras) {
            cameraField.getCheckModel().check(AllDevices.getCameraManager().getCamera(camera));
        }

        exposureField.setValue(imageNode.getExposure());
    }

    public String getName() {
        // Reads the node's name at call time, so a rename of the node shows here.
        return imageNode.getName();
    }

    public CheckComboBox<Camera> getCameraField() {
        return cameraField;
    }

    public SpinnerDoubleConverter getExposureField() {
        return exposureField;
    }

    public double getExposure() {
        return exposureField.getValue();
    }

    public List<String> getCamera() {
        return cameraField.getCheckModel().getCheckedItems().stream().map(Camera::getCameraName).collect(Collectors.toList());
    }
}
