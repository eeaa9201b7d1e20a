/*
 * Builds the camera pane: a header with the camera check-combo, preset combo and channel shortcut,
 * a settings row holding per-camera parameter grids plus the advanced-config and snap/live
 * buttons, and an image area. getIv lazily builds and caches both a parameter grid and an image
 * displayer for each camera. updateImageDisplayer then places those cached grids and the
 * displayers it is given into the layout, so getIv must run for a camera before its grid can
 * appear. Checked-camera changes and the advanced button go to the controller set through setCtrl,
 * and are ignored until one is set. Snap, live and stop actions run on the background executor.
 */
package view.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.fxElement.ImageViewMouseMode;

import com.galrolia.config.iis.display.DisplayLocationType;
import com.galrolia.config.iis.layout.GlobalLayoutData;
import com.galrolia.config.iis.layout.LayoutParameterData;
import com.galrolia.config.iis.layout.SubDeviceLayoutParameterData;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.devicecontrol.ui.javafx.utils.LengthUnitUtils;
import com.galrolia.utils.fx.UtilitiesFX;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckComboBox;
import com.galrolia.utils.fx.widgets.InscLabel;
import com.galrolia.utils.lang.Pair;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.CameraPresetComboBox;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.DoubleExpression;
import javafx.beans.binding.NumberBinding;
import javafx.beans.binding.StringExpression;
import javafx.beans.binding.When;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.ListChangeListener;
import javafx.css.PseudoClass;
import javafx.geometry.HPos;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import main.application.Resources;

import utils.BackgroundExecutor;
import utils.Utilities;

import view.displaySettings.OtherSettings;
import view.displaySettings.SnapLiveSettings;

/**
 * Holds UI elements for camera pane, including cameras selection, advConfig button, snap & live and camera configuration splitted by
 * camera.
 */
public class CameraConfiguration extends VBox {
    /**
     * Parameter grid built by getIv for each camera; updateImageDisplayer reads it and
     * clearCameras empties it.
     */
    private Map<Camera, Pane> basicParamsMap = new HashMap<>();
    /**
     * Cache of per-camera displayers, so repeated getIv calls for one camera return the same view.
     */
    private Map<Camera, ImageDisplayerView> ivMap = new HashMap<>();

    /**
     * Displayers that can hold several cameras, one per displayer type, created on first request
     * by getMergedIv; clearCameras leaves this map untouched.
     */
    private Map<ImageDisplayerCtrl.ImageDisplayerType, ImageDisplayerView> mergedIv = new EnumMap<>(ImageDisplayerCtrl.ImageDisplayerType.class);

    /**
     * Cameras the user can check; the listener added in the constructor passes each change of the
     * checked list to the controller.
     */
    private InscCheckComboBox<Camera> camerasCb = new InscCheckComboBox<>();
    private InscButton advConfig = new InscButton(I18N.createStringBinding(43));

    private HBox advAndSnapLiveBox = new HBox();

    /**
     * Shared by every displayer this pane creates: each one gets its getRoiBtnPane pane and its
     * mouse-mode chooser, so the mouse mode is a single setting across all displayers.
     */
    private ImageManipulationButtonsPane imageManipBtnsPane = new ImageManipulationButtonsPane(Orientation.VERTICAL);

    private HBox expoBinningPane = new HBox(); /*for exposure, binning, format etc*/
    private HBox ivPane = new HBox(); /*for image and chart displayer*/

    /**
     * Holds an optional chart; updateImageDisplayer adds it beside the displayers only when it has
     * children.
     */
    private HBox chartPaneBox = new HBox();


    private CameraConfigurationCtrl ctrl;

    public CameraConfiguration() {
        this.getStyleClass().add("cameraConfiguration");

        camerasCb.setName("SnapLiveCamera");

        this.addEventFilter(KeyEvent.KEY_PRESSED, e -> {
            // Shortcuts act only while this pane itself holds focus; the mouse-pressed handler
            // below requests that focus.
            if(!isFocused()) return;

            KeyCode code = e.getCode();
            // Plus keys start live on the current snap/live controller and minus keys stop every
            // live; both run on the background executor, off the FX thread.
            if (code == KeyCode.ADD || code == KeyCode.PLUS) {
                BackgroundExecutor.execute(() -> SnapAndLiveCtrl.getCurrent().startLive());
            } else if (code == KeyCode.SUBTRACT || code == KeyCode.MINUS) {
                BackgroundExecutor.execute(SnapAndLiveCtrl::stopAllLives);
            }
        });

        camerasCb.getCheckModel().getCheckedItems().addListener((ListChangeListener.Change<? extends Camera> c) -> {
            if (ctrl != null) {
                ctrl.selectedCamerasUpdated(c);
            }
        });

        advConfig.setOnAction(event -> {
            if (ctrl != null) {
                ctrl.openAdvCameraConfig();
            }
        });

        VBox.setVgrow(ivPane, Priority.ALWAYS);

        Label title = new InscLabel(I18N.createStringBinding(698));
        title.getStyleClass().add("title");

        advConfig.getStyleClass().addAll("button-secondary", "advConfig");

        advAndSnapLiveBox.getChildren().clear();
        // The spacer pushes the snap/live buttons to the right edge of the box; passing true lets
        // snap save its image when the snap settings ask for it.
        advAndSnapLiveBox.getChildren().addAll(advConfig, Utilities.generateHSpacer(), createSnapLivePane(true));

        advAndSnapLiveBox.setMaxWidth(512);
        advAndSnapLiveBox.getStyleClass().add("advConfigAndSnapLive");

        // exposure+binning+format+snap
        expoBinningPane.setId("expoBinningPane");
        VBox cameraSettings = new VBox(expoBinningPane, advAndSnapLiveBox);
        cameraSettings.getStyleClass().add("cameraSettings");

        CameraPresetComboBox cameraPresetComboBox = new CameraPresetComboBox();
        // The preset combo is hidden and takes no layout space while it has no items.
        BooleanBinding hasCameraPreset = Bindings.isNotEmpty(cameraPresetComboBox.getItems());
        cameraPresetComboBox.managedProperty().bind(hasCameraPreset);
        cameraPresetComboBox.visibleProperty().bind(hasCameraPreset);

        ChannelAccessorShortcut channelAccessor = new ChannelAccessorShortcut();
        HBox titleAndReload = new HBox(title, camerasCb, cameraPresetComboBox, UtilitiesFX.generateHSpacer(), channelAccessor);
        titleAndReload.setId("titleAndReloadCamera");
        channelAccessor.setAnchorNode(titleAndReload);

        this.getChildren().addAll(titleAndReload, cameraSettings, ivPane);
        this.setId("cameraConfiguration");

        imageManipBtnsPane.getMouseModeChooser().setOrientation(Orientation.VERTICAL);

        // Clicking anywhere on the pane takes focus, so the keyboard shortcuts above apply.
        this.setOnMousePressed(e -> this.requestFocus());
        HBox.setHgrow(chartPaneBox, Priority.ALWAYS);
    }

    /**
     * Returns the cached displayer for the camera, building it on first call together with the
     * camera's parameter grid, which is stored in basicParamsMap for updateImageDisplayer.
     */
    public ImageDisplayerView getIv(final Camera camera) {
        if (!ivMap.containsKey(camera)) {
            // CAMERA PARAMETERS
            List<DeviceField<?>> cameraParamList = new ArrayList<>();

            GlobalLayoutData layout = Resources.getMicroscopeConfig().getDeviceLayout();
            // Layout groups are keyed by the camera device's own name when there is a camera
            // device, otherwise by the camera's device name.
            String cameraName;
            if (camera.getCameraDevice() != null) {
                cameraName = camera.getCameraDevice().getCameraName();
            } else {
                cameraName = camera.getDeviceName();
            }

            // When the layout defines a shortcut group for this camera, its sub-device entries
            // decide both which fields appear and their order; entries of other types or with
            // unknown ids are skipped.
            List<LayoutParameterData> shortcutParams = layout != null ? layout.getCameraShortcutGroups().get(cameraName) : null;
            if (shortcutParams != null) {
                for (LayoutParameterData param : shortcutParams) {
                    if (param instanceof SubDeviceLayoutParameterData subDeviceParam) {
                        Device device = AllDevices.getDevice(subDeviceParam.getSubDeviceId());
                        if (device != null) {
                            cameraParamList.add(device.createSimpleField());
                        }
                    }
                }
            } else {
                // Without a group, each available device whose id matches the camera and whose
                // location is the shortcut area is shown, sorted by name ignoring case, e.g.
                // "Binning" before "exposure".
                for (Device device : AllDevices.getAllAvailableDevices()) {
                    if (camera.getDeviceName().equals(device.getIdentifier().getDeviceId()) && device.getLocation() == DisplayLocationType.SHORTCUT) {
                        cameraParamList.add(device.createSimpleField());
                    }
                }
                cameraParamList.sort((e1, e2) -> {
                    return String.CASE_INSENSITIVE_ORDER.compare(e1.getDeviceName(), e2.getDeviceName());
                });
            }

            GridPane cameraParamsPane = new GridPane();
            cameraParamsPane.getStyleClass().add("basicCameraParams");
            cameraParamsPane.getStyleClass().add("paramGrid");

            ColumnConstraints labelConstraint = new ColumnConstraints();
            labelConstraint.setHalignment(HPos.LEFT);
            cameraParamsPane.getColumnConstraints().add(labelConstraint);

            ColumnConstraints fieldConstraint = new ColumnConstraints();
            fieldConstraint.setHalignment(HPos.RIGHT);
            fieldConstraint.setHgrow(Priority.ALWAYS);
            cameraParamsPane.getColumnConstraints().add(fieldConstraint);

            int rowIndex = 0;
            for (DeviceField<?> cameraParam : cameraParamList) {
                // A device may yield no field; such entries are skipped without using up a row
                // index.
                if (cameraParam == null) {
                    continue;
                }

                String propertyName = cameraParam.getDevice().getName();
                Text paramLabel = new Text(propertyName);
                // The label text is bound through the device's unit property rather than fixed to
                // the plain name.
                LengthUnitUtils.bindUnit(cameraParam.getDevice().getUnitProperty(), propertyName, paramLabel.textProperty());
                paramLabel.getStyleClass().add("fieldName");

                cameraParam.synchronizeWithDevice();

                HBox paramPane = new HBox(paramLabel, cameraParam.getFieldNode());
                // The exposure field gets an auto-exposure button whose visibility is tied both
                // ways to the shared setting. A pseudo-class on its row mirrors that visibility so
                // styles can react.
                if (cameraParam.getDevice() == camera.getExposureDevice()) {
                    paramPane.getStyleClass().add("exposurePane");
                    cameraParam.getFieldNode().getStyleClass().add("exposureField");
                    Button autoExposureBtn = new InscButton(I18N.createStringBinding(68));
                    autoExposureBtn.setOnAction(event -> {
                        ctrl.requestAutoExposure(camera);
                    });
                    autoExposureBtn.getStyleClass().addAll("button-secondary", "autoExposureBtn");
                    paramPane.getChildren().add(autoExposureBtn);
                    autoExposureBtn.visibleProperty().bindBidirectional(OtherSettings.autoExposureVisibleProperty());
                    autoExposureBtn.managedProperty().bindBidirectional(OtherSettings.autoExposureVisibleProperty());

                    PseudoClass pseudoClass = PseudoClass.getPseudoClass("autoExposureVisible");
                    autoExposureBtn.visibleProperty().addListener((obs, ov, nv) -> paramPane.pseudoClassStateChanged(pseudoClass, nv));
                    // Sets the pseudo-class once now, since the listener only fires on later
                    // changes.
                    paramPane.pseudoClassStateChanged(pseudoClass, autoExposureBtn.isVisible());
                }
                paramPane.getStyleClass().add("cameraParameter");

                cameraParamsPane.add(paramLabel, 0, rowIndex);
                cameraParamsPane.add(paramPane, 1, rowIndex);

                rowIndex++;
            }

            basicParamsMap.put(camera, cameraParamsPane);

            // IMAGE DISPLAYER
            ImageDisplayerView iv = new ImageDisplayerView(imageManipBtnsPane.getRoiBtnPane(), imageManipBtnsPane.getMouseModeChooser());
            iv.prefHeightProperty().bind(ivPane.prefHeightProperty());
            // The grid width follows the displayer's fit width when it is positive, otherwise its
            // actual width; e.g. a fit width of 0 and a width of 640 give 640.
            NumberBinding paramPaneWidth = new When(iv.fitWidthProperty().greaterThan(0)).then(iv.fitWidthProperty())
                    .otherwise(iv.widthProperty());
            cameraParamsPane.prefWidthProperty().bind(paramPaneWidth);
            cameraParamsPane.maxWidthProperty().bind(paramPaneWidth);

            HBox.setHgrow(iv, Priority.ALWAYS);
            VBox.setVgrow(iv, Priority.ALWAYS);
            ivMap.put(camera, iv);
        }

        return ivMap.get(camera);
    }

    public HBox getChartPaneBox() {
        return chartPaneBox;
    }

    public void selectCamera(Camera camera) {
        if (!camerasCb.getCheckModel().isChecked(camera)) {
            camerasCb.getCheckModel().check(camera);
        }
    }

    public void unselectedCameras(Camera camera) {
        if (camerasCb.getCheckModel().isChecked(camera)) {
            camerasCb.getCheckModel().clearCheck(camera);
        }
    }

    public void setSelectedCameras(Collection<Camera> cameraList) {
        List<Camera> checkedItems = camerasCb.getCheckModel().getCheckedItems();
        // All work is skipped when the checked set already matches, ignoring order; e.g. checked
        // [A, B] and new [B, A] change nothing. Otherwise the checks are cleared and rebuilt, and
        // the listener passes those changes to the controller.
        if (!(cameraList.size() == checkedItems.size() && checkedItems.containsAll(cameraList))) {
            // Clearing is skipped when the combo holds no items.
            if (camerasCb.getCheckModel().getItemCount() > 0) {
                camerasCb.getCheckModel().clearChecks();
            }

            for (Camera camera : cameraList) {
                camerasCb.getCheckModel().check(camera);
            }
        }
    }

    /**
     * Returned the cameras selected by the user in the ComboBox
     *
     * @return Cameras selected
     */
    public List<Camera> getSelectedCameras() {
        try {
            List<Camera> cameras = new ArrayList<>(camerasCb.getCheckModel().getCheckedItems());
            // camerasCb adds null object if there is nothing in the list. (NullObjects)
            cameras.removeIf(Objects::isNull);
            return cameras;
        } catch (IndexOutOfBoundsException e) {
            // An index error while copying the checked items yields an empty list.
            return new ArrayList<>();
        }
    }

    public void setCameras(Collection<Camera> cameraList) {
        // An unchanged item list keeps the current checks. Otherwise checks and items are reset,
        // and the first camera, if any, is checked.
        if(camerasCb.getItems().equals(cameraList)) return;

        camerasCb.getCheckModel().clearChecks();
        camerasCb.getItems().clear();
        camerasCb.getItems().addAll(cameraList);
        if(!camerasCb.getItems().isEmpty()) camerasCb.getCheckModel().check(camerasCb.getItems().get(0));

        // The selector is shown and takes layout space only when there is more than one camera to
        // choose from.
        camerasCb.setVisible(cameraList.size() > 1);
        camerasCb.setManaged(cameraList.size() > 1);
    }

    /**
     * Drops all per-camera caches, so the next getIv call for any camera rebuilds its grid and
     * displayer; merged displayers are kept.
     */
    public void clearCameras() {
        camerasCb.getCheckModel().clearChecks();
        camerasCb.getItems().clear();

        basicParamsMap.clear();
        ivMap.clear();

        expoBinningPane.getChildren().clear();
        ivPane.getChildren().clear();
    }

    /**
     * Rebuilds the settings row and the image area from scratch on each call. Each pair is one
     * displayer with the cameras it shows. All their cached grids go into the settings row, and a
     * text under the displayer shows each camera's frame rate, e.g. the label followed by "25.00
     * 30.00" for two cameras.
     */
    public void updateImageDisplayer(Iterable<Pair<ImageDisplayerView, List<Camera>>> displayers) {
        expoBinningPane.getChildren().clear();
        ivPane.getChildren().clear();

        PaneBarHorizontal paneBar = new PaneBarHorizontal(0);
        HBox.setHgrow(paneBar, Priority.ALWAYS);

        // one IV could hold multiple camera if merge mode is active.
        for (Pair<ImageDisplayerView, List<Camera>> pair : displayers) {
            ImageDisplayerView displayer = pair.getFirst();
            List<Camera> cameras = pair.getSecond();

            StringExpression fps = null;
            for (Camera camera : cameras) {
                Pane params = basicParamsMap.get(camera);

                if (fps == null) {
                    fps = Bindings.format(I18N.get(338) + "%.02f", SnapAndLiveCtrl.fpsProperty(camera));
                } else {
                    fps = fps.concat(Bindings.format(" %.02f", SnapAndLiveCtrl.fpsProperty(camera)));
                }

                // A camera with no grid yet, because getIv was not called for it, still gets a
                // frame rate but adds nothing to the settings row.
                if (params != null) {
                    expoBinningPane.getChildren().add(params);
                }
            }

            Text fpsText = new Text();
            fpsText.textProperty().bind(fps);

            VBox displayerAndFps = new VBox(displayer, fpsText);
            HBox.setHgrow(displayerAndFps, Priority.ALWAYS);
            paneBar.addPane(displayerAndFps);
        }

        ivPane.getChildren().add(paneBar);
        // The manipulation buttons go after the displayers and before the chart.
        paneBar.getChildren().add(imageManipBtnsPane);

        if (!chartPaneBox.getChildren().isEmpty()) {
            paneBar.addPane(chartPaneBox);
        }

        // Forces CSS and layout now so the new children have their sizes straight away.
        ivPane.applyCss();
        ivPane.layout();
    }

    public static Pane createSnapLivePane(boolean saveSnap) {
        // Uses the full list of snap/live controllers.
        return createSnapLivePane(saveSnap, SnapAndLiveCtrl.getSnapLiveList());
    }

    /**
     * Builds a row of snap, one live button per controller, and stop. Live buttons show only while
     * no live runs and stop shows only while one does, so the two swap in place.
     */
    public static Pane createSnapLivePane(boolean saveSnap, List<SnapAndLiveCtrl> list) {
        HBox snapLiveBtn = new HBox();

        InscButton snap = new InscButton(I18N.createStringBinding(718));
        InscButton snapOnDeviceChangeLive = new InscButton(I18N.createStringBinding(84));
        snapOnDeviceChangeLive.setTooltip(new Tooltip(I18N.get(782)));
        InscButton stopLive = new InscButton(I18N.createStringBinding(766));
        snap.getStyleClass().add("button-tag");
        stopLive.getStyleClass().addAll("button-tag", "stopLiveBtn");

        List<Button> liveBtns = new ArrayList<>();
        // The width sum starts at zero and grows by one binding per live button.
        DoubleExpression totalWidth = new SimpleDoubleProperty();
        for (SnapAndLiveCtrl snapLive : list) {
            InscButton live = new InscButton(snapLive.getDisplayedName());
            live.getStyleClass().addAll("button-tag", snapLive.getId());
            live.setOnAction(event -> {
                disablePaneAndRunBackground(snapLiveBtn, snapLive::startLive);
            });

            live.managedProperty().bind(SnapAndLiveCtrl.runningLiveProperty().not());
            live.visibleProperty().bind(SnapAndLiveCtrl.runningLiveProperty().not());

            liveBtns.add(live);

            ReadOnlyDoubleProperty widthProperty = live.widthProperty();
            totalWidth = totalWidth.add(widthProperty);
        }

        DoubleProperty spacingProperty = snapLiveBtn.spacingProperty();
        totalWidth.add(spacingProperty.multiply(list.size()));

        snap.setOnAction(event -> {
                // Saving happens only when the caller allows it and the snap settings enable it.
                disablePaneAndRunBackground(snapLiveBtn, () -> SnapAndLiveCtrl.getCurrent().snap(saveSnap && SnapLiveSettings.get().isSnapSaved()));
        });
        stopLive.setOnAction(event -> {
            disablePaneAndRunBackground(snapLiveBtn, SnapAndLiveCtrl::stopAllLives);
        });
        // Stop is sized to cover the live buttons it replaces: their total width plus the gaps
        // between them; e.g. three buttons 60 wide with spacing 5 give 180 + 10 = 190.
        stopLive.prefWidthProperty().bind(totalWidth.add(spacingProperty.multiply(list.size() - 1)));

        stopLive.managedProperty().bind(SnapAndLiveCtrl.runningLiveProperty());
        stopLive.visibleProperty().bind(SnapAndLiveCtrl.runningLiveProperty());

        snapLiveBtn.getChildren().add(snap);
        snapLiveBtn.getChildren().addAll(liveBtns);
        snapLiveBtn.getChildren().add(stopLive);
        snapLiveBtn.setId("snapLiveBtn");

        return snapLiveBtn;
    }

    /**
     * Disables the node while the task runs on the background executor, then re-enables it through
     * Utilities.runSafe whether the task succeeds or throws, so the row cannot be pressed again
     * mid-run.
     */
    private static final void disablePaneAndRunBackground(Node node, Runnable runnable) {
        node.setDisable(true);
        BackgroundExecutor.execute(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                // failures are ignored, the pane is re-enabled anyway
            } finally {
                Utilities.runSafe(() -> node.setDisable(false));
            }
        });
    }

    public ImageDisplayerView getMergedIv(ImageDisplayerCtrl.ImageDisplayerType type) {
        // Creates the displayer for a type once; it shares the manipulation pane's controls like
        // per-camera displayers do, but has no parameter grid and no height binding.
        return mergedIv.computeIfAbsent(type, k -> {
            ImageDisplayerView iv = new ImageDisplayerView(imageManipBtnsPane.getRoiBtnPane(), imageManipBtnsPane.getMouseModeChooser());
            HBox.setHgrow(iv, Priority.ALWAYS);
            VBox.setVgrow(iv, Priority.ALWAYS);
            return iv;
        });
    }

    public void setCtrl(final CameraConfigurationCtrl ctrl) {
        this.ctrl = ctrl;
        // Also hands the controller to the manipulation buttons pane.
        imageManipBtnsPane.setCtrl(ctrl);
    }

    public ImageManipulationButtonsPane getImageManipBtnsPane() {
        return imageManipBtnsPane;
    }

    public ImageViewMouseMode getIvMouseMode() {
        // Read from the shared chooser, so the mode applies to every displayer.
        return imageManipBtnsPane.getMouseModeChooser().getMouseMode();
    }

    public void setIvMouseMode(ImageViewMouseMode mode) {
        imageManipBtnsPane.getMouseModeChooser().setMouseMode(mode);
    }

    public ObjectProperty<ImageViewMouseMode> ivMouseModeProperty() {
        return imageManipBtnsPane.getMouseModeChooser().mouseModeProperty();
    }
}
