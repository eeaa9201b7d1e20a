/*
 * Builds the settings screen: a header with calibration buttons and two display-mode toggles, a
 * central area that shows one device displayer at a time, and a confirm button that calls
 * TabSelecterCtrl.showMda. Displayers are created on first request per DeviceDisplayerType,
 * cached, and swapped into the central StackPane by setDeviceDisplayer. SettingsCtrl, supplied
 * through setCtrl, receives mode-toggle clicks and is told about each displayer created after it
 * is set. Once displayDeviceConfig has run, every displayer created later fills itself
 * immediately. An optional spectrograph calibration button opens a dialog whose values are passed
 * to a SpectrographeCalibrationManager.
 */
package view.configuration.settings;

import basicElement.device.AllDevices;
import basicElement.fxElement.chart.calibration.SpectrographeCalibration;
import basicElement.fxElement.chart.calibration.SpectrographeCalibrationManager;
import basicElement.receipe.ParamData;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.undecorator2.InscStage;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscLabel;
import com.galrolia.utils.fx.widgets.InscText;
import com.galrolia.utils.fx.widgets.InscToggleButton;
import com.galrolia.utils.fx.widgets.SpinnerDouble;

import controller.TabSelecterCtrl;
import controller.configuration.DeviceDisplayer;
import controller.configuration.DeviceDisplayerGraph;
import controller.configuration.DeviceDisplayerList;
import controller.configuration.settings.SettingsCtrl;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.Objects;

import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.geometry.HPos;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.Utilities;

public class Settings extends VBox {

    private InscButton btnConfirm = new InscButton(I18N.createStringBinding(356));
    /**
     * One displayer per type, created lazily. EnumMap iterates in enum declaration order, so
     * displayDeviceConfig and getDeviceDisplayers visit displayers in that order.
     */
    private Map<DeviceDisplayerType, DeviceDisplayer> displayers = new EnumMap<>(DeviceDisplayerType.class);
    private FlowPane calibrationBtns;
    private HBox calibrationBox;
    private InscButton spectroCalibBtn;
    /**
     * Set by displayDeviceConfig. Before that, setDeviceDisplayer only attaches displayers without
     * filling them, and the later displayDeviceConfig call fills the whole cache.
     */
    private boolean deviceDisplayerInitialized;
    private StackPane deviceDisplayerRoot;
    /**
     * Null until setCtrl is called. The mode toggle handlers dereference it, so setCtrl must run
     * before the user can click a mode button.
     */
    private SettingsCtrl ctrl;

    private ToggleGroup modeGroup;
    private ToggleButton classicModeBtn;
    private ToggleButton graphModeBtn;

    public Settings() {
        getStyleClass().add("settings");

        this.btnConfirm.getStyleClass().add("button-primary");
        this.btnConfirm.setId("btnConfirm");
        StackPane bottom = new StackPane(btnConfirm);
        bottom.setId("settingsBottom");
        this.btnConfirm.setOnAction(e -> TabSelecterCtrl.showMda());

        calibrationBtns = new FlowPane();
        InscLabel calibText = new InscLabel(I18N.createStringBinding(93));
        calibText.getStyleClass().add("subtitle");
        calibrationBox = new HBox(calibText, calibrationBtns);
        calibrationBox.setId("calibrationBox");
        // Growing the calibration box inside the header takes the spare width, which pushes the
        // two mode toggles to the right edge.
        HBox.setHgrow(calibrationBox, Priority.ALWAYS);
        calibrationBtns.setId("calibrationBtns");
        HBox.setHgrow(calibrationBtns, Priority.ALWAYS);

        modeGroup = new ToggleGroup();
        this.classicModeBtn = new InscToggleButton(I18N.createStringBinding(155));
        this.graphModeBtn = new InscToggleButton(I18N.createStringBinding(357));
        classicModeBtn.setToggleGroup(modeGroup);
        graphModeBtn.setToggleGroup(modeGroup);
        // The toggles only report the chosen mode to the controller. This view swaps the displayer
        // only when setDeviceDisplayer is called.
        classicModeBtn.setOnAction(e -> {
            ctrl.setDisplayMode(DeviceDisplayerType.FIELD);
        });
        graphModeBtn.setOnAction(e -> {
            ctrl.setDisplayMode(DeviceDisplayerType.GRAPH);
        });

        var header = new HBox();
        header.setId("settingsHeader");
        header.getChildren().addAll(calibrationBox, classicModeBtn, graphModeBtn);

        deviceDisplayerRoot = new StackPane();
        VBox.setVgrow(deviceDisplayerRoot, Priority.ALWAYS);
        // modeGroup and both toggles must already exist here because setDeviceDisplayer selects a
        // toggle. ctrl is still null at this point, so the FIELD displayer created here is not
        // registered with the controller's displayer controller by this call.
        setDeviceDisplayer(DeviceDisplayerType.FIELD);

        getChildren().add(header);
        getChildren().add(deviceDisplayerRoot);
        getChildren().add(bottom);
    }

    /**
     * The same listener instance is attached to every calibration button, so removeCalibrationBtn
     * can detach it with removeListener.
     */
    private ChangeListener<? super Boolean> calibBtnListener = (obs, ov, nv) -> {
        updateCalibContainerVisibility();
    };

    /**
     * Shows the box when at least one child is managed. For example, with two buttons where one is
     * unmanaged the box is shown, while with no buttons or only unmanaged ones it is hidden and
     * takes no layout space.
     */
    private void updateCalibContainerVisibility() {
        boolean managed = false;
        for (var btn : calibrationBtns.getChildren())
            managed |= btn.isManaged();
        calibrationBox.setManaged(managed);
        calibrationBox.setVisible(managed);
    }

    public void addCalibrationBtn(Node calibBtn) {
        calibBtn.getStyleClass().add("calibBtnPane");
        calibrationBtns.getChildren().add(calibBtn);
        calibBtn.managedProperty().addListener(calibBtnListener);
        // Recomputes at once because the added node may already be managed, which would not fire
        // the listener.
        updateCalibContainerVisibility();
    }

    public void removeCalibrationBtn(Node calibBtn) {
        calibrationBtns.getChildren().remove(calibBtn);
        // Detaching the listener stops a removed node's managed changes from affecting the box.
        calibBtn.managedProperty().removeListener(calibBtnListener);
        updateCalibContainerVisibility();
    }

    /**
     * On the first request for a type, this creates the displayer and selects the matching toggle.
     * It then binds the displayer's preset channel both ways to TabSelecterCtrl's shared property,
     * registers it with the controller if one is set, and caches it. Later calls reuse the cached
     * instance without rebinding or registering it again.
     */
    public DeviceDisplayer setDeviceDisplayer(DeviceDisplayerType type) {
        if (type == null) {
            throw new IllegalArgumentException("Unsupported device displayer type : " + type);
        }

        DeviceDisplayer displayer = displayers.get(type);
        if (displayer == null) {
            switch (type) {
                case FIELD -> {
                    displayer = new DeviceDisplayerList();
                    modeGroup.selectToggle(classicModeBtn);
                }
                case GRAPH -> {
                    displayer = new DeviceDisplayerGraph();
                    modeGroup.selectToggle(graphModeBtn);
                }
                default -> throw new IllegalArgumentException("Unsupported device displayer type : " + type);
            }
            displayer.presetChannelProperty().bindBidirectional(TabSelecterCtrl.currentSettingsChannelProperty());
            if (ctrl != null) {
                ctrl.getDeviceDisplayerCtrl().addView(displayer);
            }
            displayers.put(type, displayer);
        }

        // Only fills the displayer once device configuration has been requested at least once.
        // Otherwise the first displayDeviceConfig call handles it.
        if (deviceDisplayerInitialized) {
            displayer.displayDeviceConfig();
        }

        // setAll replaces the previous displayer, so only one displayer is in the scene at a time,
        // while the others stay cached.
        deviceDisplayerRoot.getChildren().setAll(displayer);

        return displayer;
    }

    public void displayDeviceConfig() {
        deviceDisplayerInitialized = true;
        for (var displayer : displayers.values()) {
            displayer.displayDeviceConfig();
        }
    }

    /**
     * EnumMap.values() is a live view of the cache, not a copy.
     */
    public Collection<DeviceDisplayer> getDeviceDisplayers() {
        return displayers.values();
    }

    public void addSpectroCalibBtn(SpectrographeCalibrationManager spectroCalibManager) {
        this.spectroCalibBtn = new InscButton(I18N.createStringBinding(734));
        var tooltip = new Tooltip();
        // The status grid is rebuilt every time the tooltip opens, so it reflects the manager's
        // calibrated channels at that moment.
        tooltip.showingProperty().addListener((obs, ov, nv) -> {
            if (nv) {
                var grid = generateSpectrographeCalibrationStatus(spectroCalibManager);
                tooltip.setGraphic(grid);
            }
        });
        this.spectroCalibBtn.setTooltip(tooltip);
        this.spectroCalibBtn.getStyleClass().add("button-secondary");
        // Each click builds a new dialog stage, prefilled from the manager's current calibration
        // when one exists.
        this.spectroCalibBtn.setOnAction(e -> {
            var spectoCalibTitle = new InscText(I18N.createStringBinding(736));
            spectoCalibTitle.getStyleClass().add("subtitle");

            var paramGrid = new GridPane();
            var pixelMin = new SpinnerDouble(0, 10_000, 0.0, 1);
            paramGrid.add(new InscText(I18N.createStringBinding(564)), 0, 0);
            paramGrid.add(pixelMin, 1, 0);
            var pixelMax = new SpinnerDouble(0, 10_000, 1340.0, 1);
            paramGrid.add(new InscText(I18N.createStringBinding(565)), 0, 1);
            paramGrid.add(pixelMax, 1, 1);
            var lambdaMin = new SpinnerDouble(0, 10_000, 0.0, 0.1);
            paramGrid.add(new InscText(I18N.createStringBinding(414)), 2, 0);
            paramGrid.add(lambdaMin, 3, 0);
            var lambdaMax = new SpinnerDouble(0, 10_000, 1000.0, 0.1);
            paramGrid.add(new InscText(I18N.createStringBinding(415)), 2, 1);
            paramGrid.add(lambdaMax, 3, 1);

            SpectrographeCalibration currentCalibration = spectroCalibManager.getCurrentCalibration();
            if (currentCalibration != null) {
                pixelMin.setValue(currentCalibration.getPixelMin());
                pixelMax.setValue(currentCalibration.getPixelMax());
                lambdaMin.setValue(currentCalibration.getLambdaMin());
                lambdaMax.setValue(currentCalibration.getLambdaMax());
            }

            var confirmBtn = new InscButton(I18N.createStringBinding(170));
            confirmBtn.getStyleClass().add("button-primary");
            var confirmPane = new HBox(confirmBtn);
            confirmPane.getStyleClass().add("confirmCancelPane");

            var root = new VBox(spectoCalibTitle, paramGrid, Utilities.generateVSpacer(), confirmPane);
            root.getStyleClass().add("spectrographeCalibration");
            paramGrid.getStyleClass().add("spectrographeCalibrationParams");
            Stage stage = Utilities.createStage(root, false, true, true, InscStage.ScreenId.CONFIG_SCREEN);
            stage.setWidth(700);
            stage.setHeight(400);

            // Confirm creates a new calibration from the four spinner values and closes the
            // dialog. Closing the window any other way discards the entered values.
            confirmBtn.setOnAction(confirmEvent -> {
                spectroCalibManager.addCalibration(new SpectrographeCalibration(pixelMin.getValue(), pixelMax.getValue(), lambdaMin.getValue(), lambdaMax.getValue()));
                stage.close();
            });

            stage.show();
        });

        var removeSpectroCalibBtn = new InscButton("", new FontIcon(Ionicons.ION_ANDROID_CLOSE));
        // Clears every calibration held by the manager, without confirmation.
        removeSpectroCalibBtn.setOnAction(e -> spectroCalibManager.removeCalibrations());
        removeSpectroCalibBtn.getStyleClass().addAll("button-secondary", "removeBtn");

        final var spectroCalibPane = new HBox(this.spectroCalibBtn, removeSpectroCalibBtn);
        this.spectroCalibBtn.getStyleClass().add("spectroCalibrationStartBtn");
        spectroCalibPane.getStyleClass().add("spectroCalibrationStartPane");

        // Going through addCalibrationBtn gives the pane the managed listener and updates the
        // calibration box visibility.
        addCalibrationBtn(spectroCalibPane);
    }

    /**
     * Lays out one grid row per calibrated-channel map, and each map entry occupies two adjacent
     * columns for the device name and its value. For example, a map with two entries fills columns
     * 0 to 3 of its row. When there are no calibrated channels, a single centered message is shown
     * instead.
     */
    private static GridPane generateSpectrographeCalibrationStatus(SpectrographeCalibrationManager spectroCalibManager) {
        var grid = new GridPane();
        grid.getStyleClass().add("spectrographeCalibStatus");
        Collection<Map<SubDeviceId, ParamData>> calibratedChans = spectroCalibManager.getCalibratedChannel();
        if (calibratedChans.isEmpty()) {
            InscText text = new InscText(I18N.createStringBinding(493));
            GridPane.setHalignment(text, HPos.CENTER);
            grid.add(text, 0, 0);
        } else {
            int row = 0;
            for (var calib : calibratedChans) {
                int column = 0;
                for (var entry : calib.entrySet()) {
                    Device device = AllDevices.getDevice(entry.getKey());
                    String deviceName;
                    // Ids with no matching device fall back to a localized placeholder name.
                    if (device == null) {
                        deviceName = I18N.get(8);
                    } else {
                        deviceName = device.getName();
                    }
                    InscText deviceNameText = new InscText(deviceName);
                    Object value = entry.getValue().getValue();
                    String valueTextContent;
                    // Numbers are shown with two decimals, for example 3.14159 becomes "3.14".
                    // Other values go through Objects.toString, which yields "null" for a null
                    // value.
                    if (value instanceof Number num) {
                        valueTextContent = String.format("%.2f", num.doubleValue());
                    } else {
                        valueTextContent = Objects.toString(value);
                    }
                    InscText valueText = new InscText(valueTextContent);
                    deviceNameText.getStyleClass().add("deviceName");
                    valueText.getStyleClass().add("deviceValue");
                    grid.add(deviceNameText, column, row);
                    grid.add(valueText, column + 1, row);
                    column += 2;
                }
                row += 1;
            }
        }
        return grid;
    }

    /**
     * Exactly one of the two pseudo-classes is active at a time, so CSS can style the button for
     * either state. spectroCalibBtn exists only after addSpectroCalibBtn has run.
     */
    public void setSpectroCalibrationValidity(boolean valid) {
        this.spectroCalibBtn.pseudoClassStateChanged(PseudoClass.getPseudoClass("valid"), valid);
        this.spectroCalibBtn.pseudoClassStateChanged(PseudoClass.getPseudoClass("invalid"), !valid);
    }

    public void setCtrl(SettingsCtrl ctrl) {
        this.ctrl = ctrl;
    }

    /**
     * Both visibility and managed state are set, so hidden toggles leave no gap in the header
     * layout.
     */
    public void setDeviceDisplayerBtnDisplayed(boolean displayed) {
        classicModeBtn.setVisible(displayed);
        graphModeBtn.setVisible(displayed);
        classicModeBtn.setManaged(displayed);
        graphModeBtn.setManaged(displayed);
    }
}
