/*
 * Adapts the device-control SequenceRunner interface to this application by forwarding each call
 * to ReceipeUtils or AllDevices.
 */
package basicElement.device;

import basicElement.mda.summary.PresetChannel;
import basicElement.newReceipe.ReceipeUtils;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.manager.SequenceRunner;

import java.util.List;

public class IISSequenceRunner implements SequenceRunner {

    @Override
    public void doReceipeAndWaitFinish(String recipeName, Status status) throws GalroliaException {
        // The status is wrapped in a PresetChannel before the recipe runs, and the call waits for
        // the recipe to finish.
        basicElement.newReceipe.ReceipeUtils.doReceipeAndWaitFinish(recipeName, new PresetChannel(status), null);
    }

    @Override
    public Status getCurrentStatus(List<Device> devicesToGet) throws GalroliaException {
        // Builds the status from the given devices through ReceipeUtils.
        return ReceipeUtils.getCurrentStatus(devicesToGet);
    }

    @Override
    public boolean isAutomaticSubdevice(SubDeviceId id) {
        return AllDevices.isAutomaticSubdevice(id);
    }

    @Override
    public Device getDevice(SubDeviceId id) {
        return AllDevices.getDevice(id);
    }
}
