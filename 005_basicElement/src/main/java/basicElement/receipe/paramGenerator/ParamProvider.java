/*
 * Caches parameter values for one Status, keyed by SubDeviceId, so the status is asked for each id
 * at most once for each provider. When the status throws, the live value of a NumberDevice is used
 * instead, and that fallback value is cached too.
 */
package basicElement.receipe.paramGenerator;

import basicElement.device.AllDevices;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;

import it.unimi.dsi.fastutil.objects.Object2DoubleOpenHashMap;

import java.security.InvalidParameterException;

public class ParamProvider {

    private Object2DoubleOpenHashMap<SubDeviceId> cache;
    private Status status;

    public ParamProvider(Status status) {
        cache = new Object2DoubleOpenHashMap<>();
        this.status = status;
    }

    public double get(SubDeviceId id) {
        // If the lambda throws, nothing is stored for the id, so a later call tries the lookup
        // again.
        return cache.computeDoubleIfAbsent(id, k -> {
            try {
                return status.getParamDoubleValue(id);
            } catch (GalroliaException e) {
                Device device = AllDevices.getDevice(id);
                if (device instanceof NumberDevice numberDevice) {
                    return numberDevice.getValue();
                }
                throw new InvalidParameterException("Cannot interpolate parameters of " + id + " : " + e.getMessage());
            }
        });
    }

}
