/*
 * Writes the slope and reference values held by a LinearDeltaInterpolation into the matching
 * devices of the given list, for one target id. It only acts when the function really is a
 * LinearDeltaInterpolation; otherwise visiting has no effect.
 * DeviceDependencyUpdateFunctionParamVisitor copies in the opposite direction.
 */
package basicElement.receipe.paramGenerator;

import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.param.DeviceDependencyParamVisitor;
import com.galrolia.config.iis.param.LinearDeltaDependencyParameter;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.logger.Logger;

import java.util.List;

public class DeviceDependencyUpdateDeviceParamVisitor implements DeviceDependencyParamVisitor<Void> {

    private SubDeviceId targetId;
    private DeviceDependencyFunction deviceDependencyFunction;
    private List<Device> devices;

    public DeviceDependencyUpdateDeviceParamVisitor(SubDeviceId targetId, DeviceDependencyFunction deviceDependencyFunction, List<Device> devices) {
    this.targetId = targetId;
    this.deviceDependencyFunction = deviceDependencyFunction;
    this.devices = devices;
    }

    @Override
    public Void visitLinearDelta(LinearDeltaDependencyParameter linearDeltaDependencyParameter) {
        if (deviceDependencyFunction instanceof LinearDeltaInterpolation) {
            LinearDeltaInterpolation linear = (LinearDeltaInterpolation) deviceDependencyFunction;

            /* Update alpha and reference values in devices. */
            for (Device device : devices) {
                if (device.getIdentifier().getSubDeviceId().equals(linearDeltaDependencyParameter.getAlphaName(targetId))) {
                    // The log shows the device's old value, since it is written before setValue.
                    Logger.log(ELogLevel.LOG_INFO, "Set Device Alpha " + device.getIdentifier() + " " + device.getValue());
                    // The slope is read from a package-private field, so this visitor must stay in
                    // the same package as LinearDeltaInterpolation.
                    device.setValue(linear.alpha);
                }

                if (device.getIdentifier().getSubDeviceId().equals(linearDeltaDependencyParameter.getTargetRefName(targetId))) {
                    Logger.log(ELogLevel.LOG_INFO, "Set Device Target ref " + device.getIdentifier() + " " + device.getValue());
                    device.setValue(linear.targetRef);
                }

                if (device.getIdentifier().getSubDeviceId().equals(linearDeltaDependencyParameter.getInterpolatorRefName(targetId))) {
                    Logger.log(ELogLevel.LOG_INFO, "Set Device interp ref " + device.getIdentifier() + " " + device.getValue());
                    device.setValue(linear.interpolatorRef);
                }
            }
        }
        return null;
    }
}
