/*
 * Reads slope and reference values from the matching devices back into a LinearDeltaInterpolation
 * for one target id, the reverse of DeviceDependencyUpdateDeviceParamVisitor. Because it mutates
 * the function object in place, every later evaluation of that same instance uses the new values.
 * Nothing happens when the function is of another type.
 */
package basicElement.receipe.paramGenerator;

import com.galrolia.api.SubDeviceId;
import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.param.DeviceDependencyParamVisitor;
import com.galrolia.config.iis.param.LinearDeltaDependencyParameter;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.logger.Logger;

import java.util.List;

public class DeviceDependencyUpdateFunctionParamVisitor implements DeviceDependencyParamVisitor<Void> {

    private SubDeviceId targetId;
    private DeviceDependencyFunction deviceDependencyFunction;
    private List<Device> devices;
    public DeviceDependencyUpdateFunctionParamVisitor(SubDeviceId targetId, DeviceDependencyFunction deviceDependencyFunction, List<Device> devices) {
        this.targetId = targetId;
        this.deviceDependencyFunction = deviceDependencyFunction;
        this.devices = devices;
    }

    @Override
    public Void visitLinearDelta(LinearDeltaDependencyParameter linearDeltaDependencyParameter) {
        if (deviceDependencyFunction instanceof LinearDeltaInterpolation) {
            LinearDeltaInterpolation linear = (LinearDeltaInterpolation) deviceDependencyFunction;
            /* Update alpha and reference values in the function from the devices. */
            for (Device device : devices) {
                if (device.getIdentifier().getSubDeviceId().equals(linearDeltaDependencyParameter.getAlphaName(targetId))) {
                    Logger.log(ELogLevel.LOG_INFO, "Set Local Alpha " + device.getIdentifier() + " " + device.getValue());
                    // getNumberValue().doubleValue() requires the device to hold a number and
                    // converts it to double before it is stored.
                    linear.alpha = device.getNumberValue().doubleValue();
                }

                if (device.getIdentifier().getSubDeviceId().equals(linearDeltaDependencyParameter.getTargetRefName(targetId))) {
                    Logger.log(ELogLevel.LOG_INFO, "Set Local Target ref " + device.getIdentifier() + " " + device.getValue());
                    linear.targetRef = device.getNumberValue().doubleValue();
                }

                if (device.getIdentifier().getSubDeviceId().equals(linearDeltaDependencyParameter.getInterpolatorRefName(targetId))) {
                    Logger.log(ELogLevel.LOG_INFO, "Set Local interp ref " + device.getIdentifier() + " " + device.getValue());
                    linear.interpolatorRef = device.getNumberValue().doubleValue();
                }
            }
        }
        return null;
    }
}
