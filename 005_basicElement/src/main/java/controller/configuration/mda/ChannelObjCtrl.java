/*
 * Controls one row of a multi-channel acquisition table. applyChannel pushes the row's checked
 * cameras, exposure, preset channel and extra parameters to the hardware, and snap, live and auto
 * exposure all call it first. A static field records which row last started live; it is cleared
 * when live stops, and while it is set, camera parameter changes copy the first checked camera's
 * exposure back into that row's exposure field. Each instance registers listeners on the shared
 * camera manager, and clear() removes them so the row can be discarded. The image count property
 * sums images per trigger over the checked cameras.
 */
package controller.configuration.mda;

import basicElement.cameraManager.Camera;
import basicElement.cameraManager.CameraManager;
import basicElement.device.AllDevices;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.DisplayError;

import controller.ListenerManager;
import controller.TabSelecterCtrl;
import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

import main.application.MainWindow;

import utils.Utilities;

import view.configuration.mda.ChannelObjView;
import view.displaySettings.SnapLiveSettings;

public class ChannelObjCtrl extends ListenerManager {
    /**
     * Row whose live was last started through startLive, or null once live stops. It is shared by
     * all rows, so at most one row is recorded as the live source.
     */
    private static ChannelObjCtrl runningLiveChannel;

    static {
        // Registered once, when the class loads. Any change of live to off forgets the live row,
        // so the parameter listener below stops writing into it.
        SnapAndLiveCtrl.runningLiveProperty().addListener((obs, ov, nv) -> {
            if (!nv) {
                runningLiveChannel = null;
            }
        });

        // After any camera parameter change, this shows the first checked camera's current
        // exposure in the live row's exposure field. It does nothing when no row is live or that
        // row has no camera checked.
        AllDevices.getCameraManager().addAfterParamChangeListener(ids -> {
            if (runningLiveChannel != null) {
                List<Camera> cameras = runningLiveChannel.getCamera();
                if (!cameras.isEmpty()) {
                    Camera camera = cameras.get(0);
                    double exposure = camera.getExposure();
                    runningLiveChannel.view.exposureField.setValue(exposure);
                }

            }
        });
    }

    public static ChannelObjCtrl getRunningLiveChannel() {
        return runningLiveChannel;
    }

    private ChannelObjView view;
    private ObservableList<ChannelObjView> data;
    private Runnable reloadConfigListener;
    /**
     * Held in a field so that clear() can pass this same instance to
     * removeAfterParamChangeListener.
     */
    private Consumer<Iterable<SubDeviceId>> cameraParameterListener = ids -> {
        updateImageNumber();
    };

    /**
     * Total images produced per trigger by the checked cameras. For two cameras giving 1 and 3
     * images per trigger, the value is 4; with none checked, it is 0.
     */
    private IntegerProperty imageNumber = new SimpleIntegerProperty();
    /**
     * Kept in a field so the weakly registered live listener stays reachable while this row exists.
     */
    private ChangeListener<Boolean> runningLiveListener;

    public ChannelObjCtrl(ChannelObjView view, ObservableList<ChannelObjView> data, MultiChannelsCtrl channelsCtrl) {
        this.view = view;
        this.data = data;
        CameraManager cameraManager = AllDevices.getCameraManager();

        // The row starts with the cameras currently selected in camera configuration already
        // checked. Each iteration overwrites the exposure field, so it ends up holding the
        // exposure of the last non-null camera. A failure to read the exposure is only printed and
        // leaves the field as it was.
        for (Camera camera : CameraConfigurationCtrl.getCurrentCamera()) {
            if (camera != null) {
                view.cameras.getCheckModel().check(camera);
                try {
                    view.exposureField.setValue(camera.getExposure());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reacts to camera list changes, but acts only while this row has no camera checked. In
        // that case it rechecks the current cameras as the constructor does, which keeps a row
        // from staying empty after the camera list is reloaded.
        reloadConfigListener = () -> {
            Utilities.runSafe(() -> {
                ObservableList<Camera> checkedItems = view.cameras.getCheckModel().getCheckedItems();
                if (checkedItems.isEmpty()) {
                    for (Camera camera : CameraConfigurationCtrl.getCurrentCamera()) {
                        if (camera != null) {
                            view.cameras.getCheckModel().check(camera);
                            try {
                                view.exposureField.setValue(camera.getExposure());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            for (Camera selectedCamera : checkedItems) {
                                view.cameras.getCheckModel().check(selectedCamera);
                            }
                            try {
                                view.exposureField.setValue(checkedItems.get(0).getExposure());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
        };
        // The listener is kept in reloadConfigListener so that clear() can unregister it.
        cameraManager.addOnCameraListChangeListener(reloadConfigListener);

        // Recounts images whenever the set of checked cameras changes.
        view.cameras.getCheckModel().getCheckedItems().addListener((ListChangeListener<Camera>) obs -> {
            updateImageNumber();
        });
        cameraManager.addAfterParamChangeListener(cameraParameterListener);
        // The cameras checked above were checked before the listener existed.
        updateImageNumber();

        // Removal is delegated to the parent controller, which owns the list of rows.
        view.getRemove().setOnAction(event -> {
            channelsCtrl.remove(view);
        });

        // Snap stops every running live first, then applies this row's settings and snaps through
        // the controller obtained for the resulting Status. The snap/live display settings decide
        // whether the image is saved, and any error is shown in a dialog on the main window.
        view.snap.setOnAction(event -> {
            try {
                SnapAndLiveCtrl.stopAllLives();
                Status status = applyChannel();
                SnapAndLiveCtrl.get(status).snap(SnapLiveSettings.get().isSnapSaved());
            } catch (Exception e) {
                DisplayError.display(MainWindow.getStage(), e);
            }
        });
        view.live.setOnAction(event -> startLive());
        view.headerLive.setOnAction(event -> startLive());
        // Settings are applied before auto exposure so the camera runs with this channel's
        // parameters. A failure to apply is only printed, and auto exposure still proceeds. Its
        // result is written back through view::setExposure. With no camera checked, a localized
        // error is shown instead.
        view.autoExposureBtn.setOnAction(event -> {
            try {
                applyChannel();
            } catch (GalroliaException e) {
                e.printStackTrace();
            }
            List<Camera> camera = getCamera();
            if (camera.isEmpty()) {
                DisplayError.display(MainWindow.getStage(), I18N.get(496));
            } else {
                TabSelecterCtrl.getCameraPaneCtrl().cameraConfCtrl.requestAutoExposure(camera.get(0), view::setExposure);
            }
        });
        // Turns this row's live marker off whenever live stops.
        runningLiveListener = (obs, ov, nv) -> {
            if (!nv) {
                view.setRunningChannelLive(false);
            }
        };
        SnapAndLiveCtrl.runningLiveProperty().addListener(new WeakChangeListener<>(runningLiveListener));

        // Ticking or unticking the Z-series box makes the parent controller recompute the Z series
        // across all channels.
        addListener(view.zSeries.selectedProperty(), (obs, ov, nv) -> channelsCtrl.refreshZSeries());

        // Live stays disabled until a preset channel is chosen. Binding managed to visible makes a
        // hidden live button take no layout space.
        view.live.disableProperty().bind(view.getPresetChannelCb().valueProperty().isNull());
        view.live.managedProperty().bind(view.live.visibleProperty());

        view.setCtrl(this);
    }

    private void updateImageNumber() {
        int imageNb = 0;
        for (Camera camera : view.cameras.getCheckModel().getCheckedItems()) {
            imageNb += camera.getImageNumberPerTrigg();
        }
        imageNumber.set(imageNb);
    }

    public void startLive() {
        startLive(view.getExposure());
    }

    /**
     * First marks this row, and only this row, as the live one in every row of the table, then
     * applies the settings with the given exposure. If live is already running, the new parameters
     * take effect without a restart; otherwise live starts through the controller for the returned
     * Status. The row is stored as the live channel only after the apply succeeds, and exceptions
     * are shown in a dialog.
     */
    public void startLive(double exposure) {
        try {
            for (ChannelObjView otherView : data) {
                otherView.setRunningChannelLive(otherView == view);
            }
            Status status = applyChannel(exposure);
            // if the live is already on, reapply parameters, but do not restart it
            if (!SnapAndLiveCtrl.isLiveRunning()) {
                SnapAndLiveCtrl.get(status).startLive();
            }
            setLiveChannel(this);
        } catch (Exception e) {
            DisplayError.display(MainWindow.getStage(), e);
        }
    }

    private static void setLiveChannel(ChannelObjCtrl chan) {
        runningLiveChannel = chan;
    }

    public Status applyChannel() throws GalroliaException {
        // Uses the exposure currently in the row's exposure field.
        return applyChannel(exposureProperty().get());
    }

    /**
     * The checked cameras first become the current cameras. Their exposure devices receive the
     * exposure, then the preset elements, the row's extra parameters and the live-channel elements
     * are applied in that order, so a later source overwrites an earlier one on the same device.
     * All touched devices are then committed together and the call waits. The returned Status
     * records only the preset-derived ids and values, not the exposure.
     */
    public Status applyChannel(double exposure) throws GalroliaException {
        List<Camera> cameras = view.cameras.getCheckModel().getCheckedItems();
        CameraConfigurationCtrl.setCurrentCamera(cameras);
        // A set, so a device touched by several sources is committed once.
        Set<Device> devices = new HashSet<>();
        for (Camera camera : cameras) {
            Device exposureDevice = camera.getExposureDevice();
            if (exposureDevice != null) {
                exposureDevice.setValue(exposure, false);
                devices.add(exposureDevice);
            }
        }
        PresetChannel channel = view.getPresetChannelCb().getValue();

        Status status = new Status();
        if (channel != null) {
            applyPresets(status, devices, channel.getAllElements().values());
        }
        applyPresets(status, devices, view.getExtraDeviceParamsList());
        applyPresets(status, devices, SnapLiveSettings.get().getLiveChannelElements());

        // Resumes sub-device listeners on every collected device before the combined commit.
        for (Device device : devices) {
            if (device.getEventDispatcher() != null) {
                device.getEventDispatcher().resumeSubDeviceListeners();
            }
        }
        DeviceManager.combinedCommitLocalValueAndWait(devices);
        // A per-camera LUT colour, looked up by camera name, is applied only when the preset
        // defines a LUT.
        ScaleAndLut newLut = channel != null ? channel.getLut() : null;
        if (newLut != null) {
            for (Camera camera : cameras) {
                SnapAndLiveCtrl.setLutColor(camera, channel.getLut(camera.getCameraName()));
            }
        }
        return status;
    }

    /**
     * For each element whose id maps to a known device, this sets the value, records it in the
     * Status and adds the device to the shared set. Ids with no device are skipped silently.
     * Listeners are paused only when a device first enters the set, so a device reached twice, or
     * already added as an exposure device, is not paused again.
     */
    private static void applyPresets(Status status, Collection<Device> devices, Collection<ChannelElement> chanElems) throws GalroliaException {
        for (ChannelElement elem : chanElems) {
            Device device = AllDevices.getDevice(elem.getId());
            if (device != null) {
                device.setValue(elem.getValue(), false);
                status.addParam(elem.getId(), elem.getValue());
                boolean added = devices.add(device);
                if (added && device.getEventDispatcher() != null) {
                    device.getEventDispatcher().pauseSubDeviceListeners();
                }
            }
        }
    }

    /**
     * Builds the row as usual, then fills the view from a saved summary, which overrides the
     * defaults taken from the current cameras.
     */
    public ChannelObjCtrl(ChannelObjView view, ObservableList<ChannelObjView> data, ChannelObjSummary sum, MultiChannelsCtrl channelsCtrl) {
        this(view, data, channelsCtrl);
        view.update(sum);
    }

    protected void setZSeries(boolean zSeries) {
        view.zSeries.setSelected(zSeries);
    }

    /**
     * Returns null when the row is valid. A missing preset or preset name and an empty camera
     * selection are checked independently, so both messages can end up in one string.
     */
    public String getErrorMessage() {
        StringBuilder res = new StringBuilder();
        PresetChannel preset = view.getPresetChannelCb().getValue();
        if (preset == null || preset.getName() == null) {
            res.append("Channel " + view.chanNum.getText() + " is empty.");
        }
        if (view.cameras.getCheckModel().getCheckedItems().isEmpty()) {
            res.append("Channel " + view.chanNum.getText() + " (" + (preset == null ? "No Channel" : preset.getName()) + ") : No camera selected");
        }
        return res.length() == 0 ? null : res.toString();
    }

    public DoubleProperty exposureProperty() {
        return view.exposureField.valueProperty();
    }

    public IntegerProperty imageNumberProperty() {
        return imageNumber;
    }

    /**
     * With fewer than four numbers, all of them go into the label. With four or more, only the
     * first and last are passed, so the label reads as a range.
     */
    public void setNums(int[] nums) {
        if (nums.length < 4) {
            view.chanNum.setText(Utilities.toString("", "-", "", nums));
        } else {
            view.chanNum.setText(Utilities.toString("", "-", "", new int[]{nums[0], nums[nums.length - 1]}));
        }
    }

    /**
     * Unregisters the exact listener instances the constructor added to the camera manager and
     * detaches the button handlers, so the shared managers no longer reach this row after removal.
     */
    @Override
    public void clear() {
        super.clear();
        view.snap.disableProperty().unbind();
        AllDevices.getCameraManager().removeOnCameraListChangeListener(reloadConfigListener);
        AllDevices.getCameraManager().removeAfterParamChangeListener(cameraParameterListener);
        view.getRemove().setOnAction(null);
        view.snap.setOnAction(null);
        view.live.setOnAction(null);
        view.getPresetChannelCb().setConverter(null);
        view.headerLive.setOnAction(null);
        view.clear();
    }

    public void update(ChannelObjSummary channel) {
        view.update(channel);
    }

    /**
     * Delegated to the view, with mainCameraIndex passed through unchanged.
     */
    public ChannelObjSummary getSummary(int mainCameraIndex) {
        return view.getSummary(mainCameraIndex);
    }

    public List<Camera> getCamera() {
        return view.getCamera();
    }

    public boolean getZSeries() {
        return view.zSeries.isSelected();
    }


}
