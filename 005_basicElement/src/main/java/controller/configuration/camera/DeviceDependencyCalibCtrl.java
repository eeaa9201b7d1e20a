/*
 * Shared controller for device-dependency calibrations, where T is the value kept per discriminant
 * state. It registers as an image displayer and drives one image-view controller per camera from
 * the view. It listens to the discriminant devices so that channelChanged runs while calibrating.
 * A reference image per camera can be frozen, and while one exists each new live image is shown
 * overlaid with it as a two-channel image. It also caches per-discriminant values, pushes presets
 * to devices and trial-applies the current calibration. It detaches its device listeners on
 * confirm or clear.
 */
package controller.configuration.camera;

import basicElement.device.AllDevices;
import basicElement.device.calibration.DeviceDependencyManager;
import basicElement.device.calibration.ParamGenerator2;
import basicElement.fxElement.ZoomableImageViewCtrl;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.stackImage.postAcquisition.ChannelColor;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImage;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImageImpl;
import basicElement.mda.summary.PresetChannel;
import basicElement.receipe.paramGenerator.DeviceDependencyFunction;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;

import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javafx.scene.paint.Color;

import main.application.MainWindow;

import utils.Utilities;

import view.configuration.camera.CalibrationCtrl;

public abstract class DeviceDependencyCalibCtrl<T> extends CalibrationCtrl<ParamGenerator2> {

    private static final String DISCRIMINANT = "Discriminant";
    private final static ChannelColor FIRST_RATIO_COLOR = new ChannelColor(I18N.get(617),
                                                                           Color.RED, true);
    private final static ChannelColor SECOND_RATIO_COLOR = new ChannelColor(I18N.get(420),
                                                                            Color.GREEN, true);
    /**
     * One LUT shared by all reference images, so a change to it affects every frozen reference at
     * once.
     */
    private final ScaleAndLut refLut = new ScaleAndLut();
    private Map<String, ImageDisplayerBaseCtrl> ivCtrlMap = new HashMap<>();
    private Map<String, MdaImage> staticImages = new HashMap<>();
    private ScaleAndLut channelImageLut = new ScaleAndLut();
    /**
     * Discriminants, targets and interpolators together; being a set, a device in more than one
     * group is kept once.
     */
    private Set<SubDeviceId> devicesToSave = new HashSet<>();
    private Map<PresetChannel, T> mapMinMax = new HashMap<>();
    /**
     * Reacts to discriminant value changes only while the manager is calibrating.
     */
    private Runnable discriminantListener = () -> Utilities.runSafe(() -> {
        if (manager.isCalibrating()) {
            channelChanged();
        }
    });

    public DeviceDependencyCalibCtrl(DeviceDependencyManager manager,
                                     DependencyCalibView view) {
        super(manager, view);
        SnapAndLiveCtrl.addDisplayer(null, this);
        devicesToSave.addAll(manager.getCalibDiscriminantDevices());
        devicesToSave.addAll(manager.getTargets());
        devicesToSave.addAll(manager.getInterpolators());
        // Discriminant ids with no device are skipped. The same listener instance is removed later
        // by removeDeviceListener.
        for (SubDeviceId id : manager.getCalibDiscriminantDevices()){
            Device device = AllDevices.getDevice(id);
            if(device!=null){
                device.addValueListener(discriminantListener);
            }
        }
    }

    protected T getMinMax(Supplier<T> supplier) {
        return getMinMax(supplier,null);
    }

    /**
     * The key is a preset named Discriminant, filtered to the discriminant devices and built from
     * chan when one is given, so the cache relies on PresetChannel equality. The supplier runs
     * only when no value is stored for that key. A null supplier only looks up, and returns null
     * if nothing is stored. For example, two calls for the same discriminant state run the
     * supplier once and both return its value.
     */
    protected T getMinMax(Supplier<T> supplier,PresetChannel chan) {
        PresetChannel discriPreset = PresetChannel
                .createFilteredPreset(DISCRIMINANT, true, manager.getCalibDiscriminantDevices(),chan);
        if (supplier!=null&&!mapMinMax.containsKey(discriPreset)) {
            mapMinMax.put(discriPreset, supplier.get());
        }
        return mapMinMax.get(discriPreset);
    }


    protected  PresetChannel getCurrentChannel(String name){
        // Filtered to devicesToSave, so discriminants, targets and interpolators are all included.
        return PresetChannel
                .createFilteredPreset(name, devicesToSave);
    }

    @Override public void startCalibration(String cameraName) {
        // The existing calibration is imported before channelChanged runs, so the hook sees it.
        super.startCalibration(cameraName);
        importExistingCalibration();
        channelChanged();
    }

    protected void importExistingCalibration(){

    }

    @Override
    protected void onImageChanged(final String camera, MdaImage oldImage, MdaImage newImage) {
        super.onImageChanged(camera, oldImage, newImage);
        ImageDisplayerBaseCtrl ivCtrl= getIvCtrl(camera);
        if (ivCtrl != null) {
            MdaImage staticImage = staticImages.get(camera);
            // With no reference, the live image is shown as is. With a reference, a two-channel
            // image is built; its colors are the first two color ratios of the image now shown
            // when that is multichannel, and red and green otherwise.
            if (newImage != null) {
                if (staticImage == null) {
                    ivCtrl.setImage(newImage);
                } else {
                    MdaImage image=ivCtrl.getImage();

                    ChannelColor color1;
                    ChannelColor color2;
                    if(image instanceof MultiChannelImage){
                        color1 = ((MultiChannelImage)image).getColorRatios()[0];
                        color2 = ((MultiChannelImage)image).getColorRatios()[1];
                    }else{
                        color1 = FIRST_RATIO_COLOR;
                        color2 = SECOND_RATIO_COLOR;
                    }
                    // Size, pixel size and bit depth come from the new image. The sources are set
                    // afterwards, reference first and live second, in the same order as the
                    // colors.
                    MultiChannelImage chanImage = new MultiChannelImageImpl(new MdaImage[0],
                                                                            new ChannelColor[] {
                                                                                    color1,
                                                                                    color2},
                                                                                    newImage.getWidth(),
                                                                            newImage.getHeight(),
                                                                            newImage.getPixelSize(),
                                                                            newImage.getBitDepth(),null);
                    chanImage.setTags(newImage.getTags());
                    chanImage.setLut(channelImageLut);
                    chanImage.setSrcImage(new MdaImage[] {staticImage, newImage});
                    chanImage.clearBuffImage();
                    chanImage.invalidBasicStat();
                    ivCtrl.setImage(chanImage);
                }
            } else {
                // A null new image shows the reference, which may itself be null.
                ivCtrl.setImage(staticImage);
            }
        }
    }

    private ImageDisplayerBaseCtrl getIvCtrl(String camera) {
        // On first use for a camera, wraps the view's image view for that name, tags it with the
        // camera and seeds it with the camera's current image.
        if (!ivCtrlMap.containsKey(camera)) {
            ImageDisplayerBaseCtrl ivCtrl = new ZoomableImageViewCtrl(getView().getIv(camera));
            ivCtrl.setCameraName(camera);
            ivCtrl.requestRefresh();
            ivCtrl.setImage(getImage(camera));
            ivCtrlMap.put(camera, ivCtrl);
        }
        return ivCtrlMap.get(camera);
    }

    @Override protected void refresh() {
        for (ImageDisplayerBaseCtrl ivCtrl : ivCtrlMap.values()) {
            ivCtrl.requestRefresh();
        }
    }


    public void setStaticImage() {
        // Only cameras that already have a display and a current image get a reference.
        for (String camera : ivCtrlMap.keySet()) {
            MdaImage image = getImage(camera);
            if (image == null) {
                continue;
            }
            staticImages.put(camera, image);
            image.setLut(refLut);
        }
        refresh();
    }

    public void clearStaticImage() {
        staticImages.clear();
        refresh();
    }


    /**
     * Empty hook, run by startCalibration, by clearCalibrations and by discriminant changes during
     * calibration.
     */
    public  void channelChanged(){

    }


    protected static void apply(PresetChannel presetChannel) {
        // Pushes each element's value to its device, skipping ids that have no device.
        for (ChannelElement elem : presetChannel.getAllElements().values()) {
            Device device = AllDevices.getDevice(elem.getId());
            if (device != null) {
                device.setValue(elem.getValue());
            }
        }
    }

    public void clearCalibrations() {
        manager.clearCalibration();
        channelChanged();
    }



    public void testCalibration(){
        // Each target value is computed by its function from the local device status and set
        // without committing. All targets are then committed together in one call. Any exception
        // is shown in a dialog, and values set before it are left uncommitted.
        try {
            ParamGenerator2 calib = getCurrentCalibration();
            List<Device> devicesToCommit = new ArrayList<>();
            for(Map.Entry<SubDeviceId, DeviceDependencyFunction> entry : calib.getElems().entrySet()){
                DeviceDependencyFunction fct = entry.getValue();
                Object newValue = fct.apply(AllDevices.getLocalDevicesStatus());
                Device targetDevice = AllDevices.getDevice(entry.getKey());
                targetDevice.setValue(newValue, false);
                devicesToCommit.add(targetDevice);
            }
            DeviceManager.combinedCommitLocalValue(devicesToCommit);
        } catch (Exception e) {
            DisplayError.display(MainWindow.getStage(),e);
        }
    }

    @Override
    public DependencyCalibView getView() {
        return (DependencyCalibView) super.getView();
    }

    @Override
    public void confirm() {
        // Both confirm and clear detach the discriminant listener after the base work.
        super.confirm();
        removeDeviceListener();
    }

    @Override
    public void clear(){
        super.clear();
        removeDeviceListener();
    }
    private void removeDeviceListener(){
        for (SubDeviceId id : manager.getCalibDiscriminantDevices()){
            Device device = AllDevices.getDevice(id);
            if(device!=null){
                device.removeValueListener(discriminantListener);
            }
        }
    }
}
