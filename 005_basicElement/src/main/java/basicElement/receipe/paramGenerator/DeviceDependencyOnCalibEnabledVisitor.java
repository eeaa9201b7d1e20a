/*
 * When calibration is enabled and a linear-delta parameter is visited, copies the current value of
 * each target device and of the interpolator device into that target's reference devices. It then
 * commits the parameter devices and saves the calibrations through the manager. When it is
 * disabled, visiting does nothing and returns null.
 */
package basicElement.receipe.paramGenerator;

import basicElement.device.AllDevices;
import basicElement.device.calibration.DeviceDependencyManager;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.param.DeviceDependencyParamVisitor;
import com.galrolia.config.iis.param.LinearDeltaDependencyParameter;
import com.galrolia.devicecontrol.control.device.Device;

import org.json.JSONException;

public class DeviceDependencyOnCalibEnabledVisitor implements DeviceDependencyParamVisitor<Void> {

    private DeviceDependencyManager manager;
    private boolean enabled;

    public DeviceDependencyOnCalibEnabledVisitor(DeviceDependencyManager manager, boolean enabled) {
        this.manager = manager;
        this.enabled = enabled;
    }

    @Override
    public Void visitLinearDelta(LinearDeltaDependencyParameter linearDeltaDependencyParameter) {
        if (enabled) {
            // The interpolator device is looked up once and shared by every target in the loop.
            Device interpolator = AllDevices.getDevice(linearDeltaDependencyParameter.getInterpolator());
            for (SubDeviceId targetId : linearDeltaDependencyParameter.getTargets()) {

                Device target = AllDevices.getDevice(targetId);

                String hardwareName = linearDeltaDependencyParameter.getHardwareName(targetId);
                // Reference devices are found by the target's hardware name plus a per-target
                // reference name, and either lookup may give null, which the checks below allow
                // for.
                Device targetRef = AllDevices.getDevice(hardwareName,linearDeltaDependencyParameter.getTargetRefName(targetId));
                Device interpolatorRef = AllDevices.getDevice(hardwareName,linearDeltaDependencyParameter.getInterpolatorRefName(targetId));

                // Copy the current values into the reference devices when both exist
                if (targetRef != null && target != null) {
                    targetRef.setValue(target.getValue());
                }
                if (interpolatorRef != null && interpolator != null) {
                    interpolatorRef.setValue(interpolator.getValue());
                }
            }
            // Commit needed devices.
            manager.commitParameterDevices();
            // Save values
            try {
                // A JSONException from saving is only printed, so the caller still gets null and
                // is not told that the save failed.
                manager.saveCalibs();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
