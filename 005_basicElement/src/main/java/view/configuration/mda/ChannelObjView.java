/*
 * Edits one acquisition channel as a row of JavaFX controls: preset channel, cameras, exposure,
 * z-series, shutter, z offset, a time-dimension filter and per-device extra parameters. The preset
 * list comes from the channel manager, filtered to exclude channels that match the FRAP channel
 * predicate. Listeners on the preset combo box keep the header live button text, the
 * extra-parameter fields and the camera checks in step with the chosen preset. getSummary reads
 * the controls into a ChannelObjSummary enriched with microscope metadata and wavelengths, and
 * update writes one back, or applies defaults when given null. clear undoes the listener
 * registrations on the camera manager and on the selected preset.
 */
package view.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.device.FrapScannerDevice;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChannelTimeFilterType;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DeviceField;
import com.galrolia.devicecontrol.ui.javafx.utils.SpinnerDoubleConverter;
import com.galrolia.utils.fx.converter.EnumStringConverter;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;
import com.galrolia.utils.fx.widgets.InscCheckBox;
import com.galrolia.utils.fx.widgets.InscCheckComboBox;
import com.galrolia.utils.fx.widgets.InscComboBox;
import com.galrolia.utils.fx.widgets.InscLabel;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.mda.ChannelObjCtrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.text.Text;

import main.application.Resources;

import org.kordamp.ikonli.javafx.FontIcon;
import org.kordamp.ikonli.material.Material;

import test.configGenerator.device.data.SampleWavelength;

import utils.Utilities;

import view.displaySettings.OtherSettings;

public class ChannelObjView extends PresetChannelNode {

    /**
     * Toggled by setRunningChannelLive on both live buttons, so CSS can style them while a live
     * run is active.
     */
    static final PseudoClass PSEUDO_CLASS_RUNNING_LIVE = PseudoClass.getPseudoClass("runningLive");

    private InscButton removeList = new InscButton();

    public InscCheckComboBox<Camera> cameras = new InscCheckComboBox<>();
    /**
     * Exposure accepts 0 up to Double.MAX_VALUE, starts at 0, steps by 1, and is shown in the unit
     * held by OtherSettings' time unit property.
     */
    public SpinnerDoubleConverter exposureField = new SpinnerDoubleConverter(0, Double.MAX_VALUE, 0, 1, null, OtherSettings.timeUnitProperty());
    public InscCheckBox zSeries = new InscCheckBox();
    public InscCheckBox shutterActive = new InscCheckBox();
    public ComboBox<PresetChannel> cameraPreset = new ComboBox<>(Resources.getCameraPresetsManager().getElemsReadOnly());
    public InscButton snap = new InscButton(I18N.createStringBinding(718));
    public InscButton live = new InscButton(I18N.createStringBinding(419));
    public InscButton headerLive = new InscButton();

    private HBox snapAndLivePane = new HBox(snap, live);
    /**
     * Unlike exposure, the offset may be negative; its step is the focus device's step when a
     * focus device exists, otherwise 1.
     */
    private SpinnerDoubleConverter zOffset = new SpinnerDoubleConverter(-Double.MAX_VALUE, Double.MAX_VALUE, 0, AllDevices.getFocus() != null ? AllDevices.getFocus().getStep() : 1, null, OtherSettings.distanceUnitProperty());

    private ChannelExtraParam extraParams = new ChannelExtraParam();

    /**
     * Mirrors the selected preset's name through a binding and is shown as the header live
     * button's text; it holds "" while no preset is selected.
     */
    private StringProperty name = new SimpleStringProperty();
    public Text chanNum = new Text();

    /**
     * Held in a field so clear can pass this exact instance to removeOnCameraListChangeListener;
     * each list change refills the selector with the currently visible cameras.
     */
    private Runnable cameraListChangeListener = () -> Utilities.runSafe(()  -> cameras.updateItems(AllDevices.getCameraManager().getVisibleCameras()));

    private HBox exposurePane;
    public Button autoExposureBtn;

    private Pane timeDimensionFilterPane;
    private ComboBox<ChannelTimeFilterType> timeDimensionFilterTypeCb = new ComboBox<>();
    private SpinnerInteger timeDimensionFilterField = new SpinnerInteger(1, 100000, 1);

    private ChannelObjCtrl ctrl;

    public ChannelObjView(){
        // Negating the FRAP predicate means the preset combo box only offers channels for which
        // that predicate is false.
        super(Resources.getChannelsManager().createFilteredSortedView(FrapScannerDevice.frapChannelPredicate.negate()));
        cameras.updateItems(AllDevices.getCameraManager().getVisibleCameras());
        AllDevices.getCameraManager().addOnCameraListChangeListener(cameraListChangeListener);
        zSeries.setSelected(true);

        headerLive.disableProperty().bind(presetChannelCb.valueProperty().isNull());
        headerLive.textProperty().bind(name);
        // bind replaces any earlier binding, so the name follows only the newest preset; the null
        // branch must unbind first, because JavaFX throws when set is called on a bound property.
        presetChannelCb.valueProperty().addListener((obs, oldValue, newValue) -> {
            if(newValue != null) {
                name.bind(newValue.nameProperty());
            }
            else{
                name.unbind();
                name.set("");
            }
        });

        removeList.setName("removeChannel");
        cameras.setName("channelCameras");
        presetChannelCb.setName("chooserChannel");
        Label placeHolder = new InscLabel(I18N.createStringBinding(497));
        placeHolder.setPadding(new Insets(8));
        presetChannelCb.setPlaceholder(placeHolder);
        zSeries.setName("zseries");

        snap.getStyleClass().add("button-secondary");
        live.getStyleClass().add("button-secondary");
        headerLive.getStyleClass().add("button-secondary");

        removeList.getStyleClass().add("button-remove-elem");
        FontIcon fontIcon = new FontIcon(Material.HIGHLIGHT_OFF);
        removeList.setGraphic(fontIcon);

        // if the selected channel have parameters put them on the params dropdown
        if (getPresetChannelCb().getValue() != null){
            extraParams.update(getPresetChannelCb().getValue());
        }

        // if the selected channel changes, change the parameters on the params dropdown
        presetChannelCb.valueProperty().addListener((obs, oldValue, newValue) -> {
            // Moves the inherited updateExtraParamListener from the old preset to the new one, so
            // only edits to the selected preset refresh the extra-parameter fields.
            if(oldValue != null) {
                oldValue.removeListener(updateExtraParamListener);
            }
            if(newValue != null) {
                extraParams.update(newValue);
                newValue.addListener(updateExtraParamListener);
            }
        });

        zOffset.setArrowVisibility(false);
        zOffset.getStyleClass().add("zOffsetField");

        autoExposureBtn = new InscButton(I18N.createStringBinding(68));
        autoExposureBtn.getStyleClass().add("button-secondary");
        exposureField.getStyleClass().add("exposureField");
        exposureField.setArrowVisibility(false);

        // The exposure field gets this pseudo-class whenever the auto-exposure button is visible,
        // so its styling can adapt to sharing the row.
        PseudoClass pseudoClass = PseudoClass.getPseudoClass("autoExposureVisible");
        autoExposureBtn.visibleProperty().addListener((obs, oldValue, newValue) -> exposureField.pseudoClassStateChanged(pseudoClass, newValue));
        // Sets the initial state, because the listener above fires only on later changes.
        exposureField.pseudoClassStateChanged(pseudoClass, autoExposureBtn.isVisible());

        // Visibility and layout participation are both tied to one global setting, so every
        // channel row shows or hides the button together, and a hidden button takes no space.
        autoExposureBtn.visibleProperty().bindBidirectional(OtherSettings.autoExposureVisibleProperty());
        autoExposureBtn.managedProperty().bindBidirectional(OtherSettings.autoExposureVisibleProperty());
        exposurePane = new HBox(exposureField, autoExposureBtn);
        exposurePane.getStyleClass().add("exposurePane");

        // Exposure cannot be edited while no camera is checked.
        exposurePane.disableProperty().bind(Bindings.isEmpty(cameras.getCheckModel().getCheckedItems()));

        timeDimensionFilterTypeCb.getItems().addAll(ChannelTimeFilterType.values());
        timeDimensionFilterTypeCb.setValue(ChannelTimeFilterType.ALL);
        timeDimensionFilterTypeCb.setConverter(new EnumStringConverter());
        // The interval spinner (range 1 to 100000, starting at 1) is enabled only when the filter
        // type is INTERVAL.
        timeDimensionFilterField.disableProperty().bind(timeDimensionFilterTypeCb.valueProperty().isNotEqualTo(ChannelTimeFilterType.INTERVAL));
        timeDimensionFilterPane = new HBox(timeDimensionFilterTypeCb, timeDimensionFilterField);
        timeDimensionFilterPane.getStyleClass().add("timeDimensionFilter");

        // Stored in a local so the same Runnable instance that was added to a preset can later be
        // passed to removeListener.
        Runnable onChannelChangedListener = this::onChannelChanged;
        presetChannelCb.valueProperty().addListener((obs, oldValue, newValue) -> {
            if(oldValue != null) {
                oldValue.removeListener(onChannelChangedListener);
            }
            if(newValue != null) {
                newValue.addListener(onChannelChangedListener);
            }

            // Runs on every selection change, including a change to null, so clearing the preset
            // re-enables the camera selector.
            onChannelChangedListener.run();
        });
    }

    /**
     * When the preset carries its own cameras, the selector is locked and its checks are replaced
     * by exactly those cameras, skipping names the camera manager does not resolve. Otherwise the
     * selector is only re-enabled, and the existing checks stay.
     */
    private void onChannelChanged(){
        PresetChannel preset = getPresetChannelCb().getValue();
        if(preset != null && preset.areCamerasIncluded()){
            cameras.setDisable(true);
            cameras.getCheckModel().clearChecks();
            for(String cameraName: preset.getCameras()){
                Camera camera = AllDevices.getCameraManager().getCamera(cameraName);
                if(camera != null){
                    cameras.getCheckModel().check(camera);
                }
            }
        }
        else{
            cameras.setDisable(false);
        }
    }

    public InscButton getRemove(){
        return removeList;
    }

    public HBox getExposureField(){
        return exposurePane;
    }

    public Pane getTimeDimensionFilterPane() {
        return timeDimensionFilterPane;
    }

    
    public InscCheckComboBox<Camera> getCameras(){
        return cameras;
    }

    @Override
    public final InscComboBox<PresetChannel> getPresetChannelCb(){
        return presetChannelCb;
    }

    public Pane getSnapAndLivePane(){
        return snapAndLivePane;
    }

    public InscCheckBox getZSeries(){
        return zSeries;
    }

    public InscCheckBox getShutterActive() {
        return shutterActive;
    }

    public Text getChanNum(){
        return chanNum;
    }

    public Map<SubDeviceId, DeviceField<?>> getExtraParams(){
        return extraParams.getDeviceParams();
    }

    /**
     * Camera names are collected in the order of the check model's checked items; mainCameraIndex
     * is passed through unchanged.
     */
    public ChannelObjSummary getSummary(int mainCameraIndex){
        List<String> camerasString = new ArrayList<>();
        for(Camera camera: getCamera()) {
            camerasString.add(camera.getCameraName());
        }

        ChannelObjSummary channelObjSummary = new ChannelObjSummary(
                zSeries.isSelected(),
                camerasString, mainCameraIndex,
                getExposure(),
                shutterActive.isSelected(),
                zOffset.getValue(),
                getPresetChannel(),
                getChanTimeFilterType(),
                getChanTimeFilterInterval(),
                getExtraDeviceParamsList());

        // The microscope metadata is copied in first, so the wavelength keys put afterwards
        // overwrite any entries with the same names.
        channelObjSummary.getMetadata().putAll(Resources.getMicroscopeConfig().getMetadata());

        // Only the first wavelength of the effective preset channel is recorded; if there is none,
        // no wavelength keys are added.
        List<SampleWavelength> wavelengths = DeviceUtils.getExcitationWavelengths(channelObjSummary.getEffectivePresetChannel());
        if(!wavelengths.isEmpty()) {
            channelObjSummary.getMetadata().put("ExcitationWavelength", wavelengths.get(0).excitation);
            channelObjSummary.getMetadata().put("EmissionWavelength", wavelengths.get(0).emission);
        }

        return channelObjSummary;
    }

    private int getChanTimeFilterInterval() {
        return timeDimensionFilterField.getValue();
    }

    private ChannelTimeFilterType getChanTimeFilterType() {
        return timeDimensionFilterTypeCb.getValue();
    }

    public double getExposure(){
        return exposureField.getValue();
    }

    public void setExposure(double exposure){
        exposureField.setValue(exposure);
    }

    @Override
    public PresetChannel getPresetChannel(){
        return presetChannelCb.getValue();
    }

    /**
     * Returns a new list, so callers cannot modify the check model through it.
     */
    public List<Camera> getCamera(){
        return new ArrayList<>(cameras.getCheckModel().getCheckedItems());
    }

    /**
     * With a summary, the camera checks are rebuilt from the summary's camera names and every
     * stored value is restored. With null, the checks are set to CameraConfigurationCtrl's current
     * cameras, the z offset resets to 0 and the filter resets to ALL with interval 1. In the null
     * case, exposure, z-series and shutter keep their current values.
     */
    public void update(ChannelObjSummary sum){
        super.update(sum);
        if(sum != null){
            cameras.getCheckModel().clearChecks();
            for(String camera: sum.getCameraList()){
                cameras.getCheckModel().check(AllDevices.getCameraManager().getCamera(camera));
            }

            zSeries.setSelected(sum.isZSeries());
            exposureField.setValue(sum.getExposure());

            // Extra parameters are matched by SubDeviceId, and stored elements without a field for
            // the current preset are ignored.
            for(ChannelElement elem: sum.getExtraDeviceParams()){
                DeviceField<?> deviceField = getExtraParams().get(elem.getId());

                // A raw cast is used because the field's value type is only known as a wildcard
                // here.
                if(deviceField != null)
                    ((DeviceField) deviceField).setValue(elem.getValue());
            }

            shutterActive.setSelected(sum.isShutterActive());
            cameraPreset.setValue(sum.getCameraPreset());
            zOffset.setValue(sum.getzOffset());
            timeDimensionFilterTypeCb.setValue(sum.getChanTimeFilterType());
            timeDimensionFilterField.setValue(sum.getChanTimeFilterInterval());
        }
        else{
            List<Camera> cameraList = CameraConfigurationCtrl.getCurrentCamera();
            cameras.getCheckModel().clearChecks();
            for(Camera camera : cameraList){
                cameras.getCheckModel().check(camera);
            }
            zOffset.setValue(0);
            timeDimensionFilterTypeCb.setValue(ChannelTimeFilterType.ALL);
            timeDimensionFilterField.setValue(1);
        }
    }

    /**
     * Setting the value to null also fires the combo box listeners from the constructor. They
     * unbind and empty the name, detach onChannelChangedListener from the old preset, and
     * re-enable the camera selector. updateExtraParamListener is removed explicitly before that.
     */
    public void clear() {
        if(getPresetChannelCb().getValue() != null) {
            getPresetChannelCb().getValue().removeListener(updateExtraParamListener);
        }
        AllDevices.getCameraManager().removeOnCameraListChangeListener(cameraListChangeListener);
        extraParams.clear();
        getPresetChannelCb().setValue(null);
        name.unbind();
    }

    /**
     * Only the two live buttons change; snap is unaffected.
     */
    public void setRunningChannelLive(boolean b) {
        live.pseudoClassStateChanged(PSEUDO_CLASS_RUNNING_LIVE, b);
        headerLive.pseudoClassStateChanged(PSEUDO_CLASS_RUNNING_LIVE, b);
    }

    public SpinnerDoubleConverter getZOffset() {
        return zOffset;
    }

    public ComboBox<PresetChannel> getCameraPreset() {
        return cameraPreset;
    }

    @Override
    public String toString() {
        // With no preset and no checked cameras this yields "null []".
        return getPresetChannel() + " " + getCamera();
    }

    public void setCtrl(ChannelObjCtrl ctrl){
        this.ctrl = ctrl;
    }

    public ChannelObjCtrl getCtrl(){
        return ctrl;
    }
}
