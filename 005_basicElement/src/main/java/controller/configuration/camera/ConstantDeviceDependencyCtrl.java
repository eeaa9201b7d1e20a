/*
 * Writes constant device-dependency calibrations from the view's camera/channel pairs. On confirm
 * it leaves calibration mode and greys out the controls. Then, for each pair, it builds a
 * ParamGenerator2 named after the channel, holding one ConstantDependencyFunction per target that
 * has a value in that channel. It stores the result on the manager under the camera and the
 * channel's status. Importing an existing calibration resets the view's camera list to a single
 * null entry.
 */
package controller.configuration.camera;

import basicElement.cameraManager.Camera;
import basicElement.device.calibration.DeviceDependencyManager;
import basicElement.device.calibration.ParamGenerator2;
import basicElement.mda.summary.PresetChannel;
import basicElement.receipe.paramGenerator.ConstantDependencyFunction;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.param.ConstantDependencyParameters;
import com.galrolia.config.iis.param.DeviceDependencyParameters;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.lang.Pair;

import java.util.Collections;

import main.application.Appli;

public class ConstantDeviceDependencyCtrl extends DeviceDependencyCalibCtrl<PresetChannel> {

    public ConstantDeviceDependencyCtrl(DeviceDependencyManager manager, DependencyCalibView view) {
        super(manager, view);
    }

    @Override
    public ParamGenerator2 getCurrentCalibration() {
        return null;
    }

    @Override
    protected void importExistingCalibration() {
        super.importExistingCalibration();
        // Runs after the base import and reaches the view's table container, so getParamsPane must
        // already have built it.
        getView().setCamera(Collections.singletonList(null));
    }

    @Override
    public void confirm() {
        manager.setCalibrating(false);
        setDisable(true);
        if (getCameraPane() != null) {
            getCameraPane().switchToCameraConfig();
        }
        // This local shadows the inherited manager field, so from here on the cast view of it is
        // used.
        DeviceDependencyManager manager = getManager();
        for (final Pair<Camera, PresetChannel> pair : getView().getCalibrations()) {
            final PresetChannel channel = pair.getSecond();
            ParamGenerator2 calib = new ParamGenerator2(channel.getName());
            Camera camera = pair.getFirst();
            PresetChannel.createFilteredPreset("",false,manager.getCalibDiscriminantDevices(),channel);
            DeviceDependencyParameters parameters = manager.getParameters();
            for (SubDeviceId target : parameters.getTargets()) {
                // The cast assumes the manager's parameters are constant-dependency parameters;
                // otherwise a ClassCastException aborts the loop. Targets without a value in the
                // channel are skipped.
                if (channel.get(target) == null) {
                    continue;
                }
                calib.getElems().put(target,new ConstantDependencyFunction((ConstantDependencyParameters) parameters,channel.get(target).getValue()));
            }
            // When storing fails for one pair, an error naming the current camera is shown and the
            // loop moves on to the next pair.
            try {
                manager.setCalibration(camera,channel.generateStatus(), calib);
            } catch (GalroliaException e) {
                DisplayError.display(Appli.getStage(), getCameraName());
                e.printStackTrace();
            }
        }
        // Refreshed once, after every pair has been stored or has failed.
        getView().updateTooltipBtn();
    }

    @Override
    public ConstantDeviceDependencyView getView() {
        // Throws ClassCastException if the constructor was given a view of another type.
        return (ConstantDeviceDependencyView) super.getView();
    }

    private DeviceDependencyManager getManager() {
        return (DeviceDependencyManager) manager;
    }
}
