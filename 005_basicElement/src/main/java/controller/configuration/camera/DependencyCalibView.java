/*
 * Builds the shared screen for device-dependency calibrations. From top to bottom it has a bar
 * with optional reference buttons, a camera selector and the snap/live pane, then a row of
 * per-camera image views with exposure fields. Below those come a row for the subclass, its
 * parameter pane, and Confirm/Cancel. The selector and SnapAndLiveCtrl's camera set are kept in
 * step in both directions. Each camera shown gets one image view and one image-plus-exposure node,
 * both cached by camera name. Button actions call the controller returned by the subclass's
 * getCtrl.
 */
package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.ParamGenerator2;
import basicElement.fxElement.ZoomableImageView;

import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.utils.fx.widgets.InscCheckComboBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.collections.ListChangeListener;
import javafx.collections.SetChangeListener;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import utils.Utilities;

import view.configuration.camera.CalibrationView;
import view.configuration.camera.CameraConfiguration;

public abstract class DependencyCalibView extends CalibrationView<ParamGenerator2> {
    /**
     * One image view per camera name, created on first request and then reused, so the controller
     * and the layout work on the same instance.
     */
    private Map<String, ZoomableImageView> ivs = new HashMap<>();
    /**
     * Cache of the image-plus-exposure box per camera name, so a camera that leaves and comes back
     * gets the same node.
     */
    private Map<String, Node> ivAndExposureMap = new HashMap<>();
    HBox                   ivRoot             = new HBox();
    private InscCheckComboBox<Camera> cameras = new InscCheckComboBox<>();
    /**
     * Null until getViewNode has run, as is channelAndCalibType.
     */
    protected Button   testCalibBtn;
    protected  HBox channelAndCalibType;
    /*main node*/
    private VBox                   viewNode;
    /*referenceView*/
    private boolean referenceUsed;

    public DependencyCalibView(CalibrationManager<ParamGenerator2> calibManager,boolean referenceUsed) {
        super(calibManager);
        this.referenceUsed=referenceUsed;
    }

    @Override
    public Node getViewNode() {
        // The node and every listener below are built only once, and later calls return the cached
        // VBox.
        if (viewNode == null) {
            viewNode = new VBox();
            viewNode.getStyleClass().add("macroSpimCalib");
            VBox.setVgrow(ivRoot, Priority.ALWAYS);
            /* referencePane */
            Button setRefBtn = new Button("Set Reference");
            setRefBtn.getStyleClass().add("button-secondary");
            setRefBtn.setOnAction(e -> getCtrl().setStaticImage());
            Button clearRefBtn = new Button("Clear Reference");
            clearRefBtn.getStyleClass().add("button-secondary");
            clearRefBtn.setOnAction(e -> getCtrl().clearStaticImage());
            // Refills the selector's items whenever the camera manager's list changes, on top of
            // the first fill just below.
            AllDevices.getCameraManager()
                    .addOnCameraListChangeListener(() -> Utilities.runSafe(() -> cameras.updateItems(AllDevices.getCameraManager().getVisibleCameras())));
            cameras.updateItems(AllDevices.getCameraManager().getVisibleCameras());
            // While the selector has no items it is hidden and takes no layout space.
            cameras.visibleProperty().bind(Bindings.isNotEmpty(cameras.getItems()));
            cameras.managedProperty().bind(cameras.visibleProperty());
            // A camera added to SnapAndLiveCtrl's set is checked here and its view is appended to
            // the row. A removed camera is unchecked and its node taken out of the row, if one was
            // built.
            SnapAndLiveCtrl.getCameras().addListener((SetChangeListener.Change<? extends Camera> change) -> {
                if (change.wasAdded()) {
                    Camera camera = change.getElementAdded();
                    cameras.getCheckModel().check(camera);
                    ivRoot.getChildren().add(getIvAndExposureNode(camera));
                }

                if (change.wasRemoved()) {
                    Camera camera = change.getElementRemoved();
                    cameras.getCheckModel().clearCheck(camera);
                    Node removedNode = ivAndExposureMap.get(camera.getCameraName());
                    if (removedNode != null) {
                        ivRoot.getChildren().remove(removedNode);
                    }
                }
            });
            // Checks and unchecks are gathered over all sub-changes of one event and handed to
            // SnapAndLiveCtrl together.
            cameras.getCheckModel().getCheckedItems().addListener(new ListChangeListener<Camera>() {
                @Override
                public void onChanged(Change<? extends Camera> c) {
                    List<Camera> added = new ArrayList<>();
                    List<Camera> removed = new ArrayList<>();
                    while (c.next()) {
                        if (c.wasAdded()) {
                            added.addAll(c.getAddedSubList());
                        }
                        if (c.wasRemoved()) {
                            removed.addAll(c.getRemoved());
                        }
                    }
                    SnapAndLiveCtrl.update(added, removed);
                }
            });
            // Cameras already in the set when the screen is built are checked and shown, and these
            // checks reach the listener registered above.
            for (Camera camera : SnapAndLiveCtrl.getCameras()) {
                cameras.getCheckModel().check(camera);
                ivRoot.getChildren().add(getIvAndExposureNode(camera));
            }
            /* bottomPane */
            Button confirmBtn = new Button("Confirm");
            confirmBtn.getStyleClass().add("button-primary");
            confirmBtn.setOnAction(e -> getCtrl().confirm());
            Button cancelBtn = new Button("Cancel");
            cancelBtn.getStyleClass().add("button-secondary");
            cancelBtn.setOnAction(e -> getCtrl().cancel());

            HBox bottomPane = new HBox(confirmBtn, cancelBtn);
            bottomPane.getStyleClass().add("bottomPane");
            HBox refBtnPane = new HBox();
            // Set and Clear Reference lead the bar only when referenceUsed is true.
            if(referenceUsed)
                refBtnPane.getChildren().addAll(setRefBtn, clearRefBtn);
            refBtnPane.getChildren().addAll(cameras, Utilities.generateHSpacer(),
                    CameraConfiguration.createSnapLivePane(false));
            refBtnPane.getStyleClass().add("refBtnPane");
            testCalibBtn = new Button("Test Calib.");
            testCalibBtn.getStyleClass().add("button-secondary");
            testCalibBtn.setOnAction(e -> getCtrl().testCalibration());
            channelAndCalibType = new HBox();
            channelAndCalibType.getStyleClass().add("channelAndCalibType");
            // getParamsPane is called here once, so a subclass must be able to build its pane at
            // this point.
            viewNode.getChildren().addAll(refBtnPane, ivRoot, channelAndCalibType,getParamsPane(),bottomPane);
        }
        return viewNode;
    }

    protected abstract Node getParamsPane();

    @Override
    public abstract DeviceDependencyCalibCtrl<?> getCtrl();

    public ZoomableImageView getIv(String camera) {
        // The first call for a camera name creates an empty view.
        if (!ivs.containsKey(camera)) {
            ZoomableImageView iv = new ZoomableImageView();
            ivs.put(camera, iv);
        }
        return ivs.get(camera);
    }


    @Override
    public List<Camera> getCameras() {
        return cameras.getCheckModel().getCheckedItems();
    }


    private Node getIvAndExposureNode(Camera camera) {
        // Built once per camera name. The label shows camera.toString(), and the exposure field is
        // created from the camera's exposure device and synchronized with it before being placed
        // beside the label.
        if (!ivAndExposureMap.containsKey(camera.getCameraName())) {
            ZoomableImageView   iv               = getIv(camera.getCameraName());
            VBox.setVgrow(iv, Priority.ALWAYS);
            Text                text             = new Text(camera.toString());
            text.getStyleClass().add("exposureLabel");
            Device exposureProperty = camera.getExposureDevice();
            DeviceField<?>      exposureField    = exposureProperty.createDeviceField();
            exposureField.synchronizeWithDevice();
            HBox                exposurePane     = new HBox(text, exposureField.getLabelAndFieldNode());
            exposurePane.getStyleClass().add("exposurePane");
            VBox                ivAndExposure    = new VBox(exposurePane, iv);
            ivAndExposure.getStyleClass().add("ivAndExposure");
            // Lets each camera's box share the row's width.
            HBox.setHgrow(ivAndExposure, Priority.ALWAYS);
            ivAndExposureMap.put(camera.getCameraName(), ivAndExposure);
        }
        return ivAndExposureMap.get(camera.getCameraName());
    }

}
