/*
 * Base for device managers that turn externally reported hardware/device pairs into devices, and
 * that prefer configured defaults over generated data. The constructor indexes the supplied
 * default DeviceData by sub-device id. The create*ParamData methods look a pair up there; on a
 * miss they build fresh data of the matching kind, hidden and non-expert, named after the device
 * and filed under the hardware. createDevice then turns any DeviceData into a concrete Device
 * through DeviceCreatorVisitor, passing this manager along.
 */
package com.galrolia.devicecontrol.control.manager;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.devices.ShutterData;
import com.galrolia.config.iis.display.DisplayLocationType;
import com.galrolia.config.iis.display.NumberDeviceUnitType;
import com.galrolia.config.iis.display.data.DeviceData;
import com.galrolia.config.iis.display.data.NumberDeviceData;
import com.galrolia.config.iis.display.data.StateDeviceData;
import com.galrolia.config.iis.display.data.StringDeviceData;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.EventDeviceDispatcher;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbtractExternalDeviceManager extends DeviceManager {

    /**
     * A later default with the same id replaces an earlier one; a null collection leaves the map
     * empty.
     */
    private Map<SubDeviceId, DeviceData> defaultDeviceParameters = new HashMap<>();

    public AbtractExternalDeviceManager(EventDeviceDispatcher eventDispatcher,
                                        SequenceRunner sequenceRunner, DisplayContext displayContext,
                                        Collection<DeviceData> defaultDeviceParameters) {
        super(eventDispatcher, sequenceRunner, displayContext);
        if (defaultDeviceParameters != null) {
            for(DeviceData data : defaultDeviceParameters) {
                this.defaultDeviceParameters.put(data.getSubDeviceId(), data);
            }
        }
    }

    public DeviceData getDefaultDeviceParameters(String hardware, String device) {
        return getDefaultDeviceParameters(new SubDeviceId(hardware, device));
    }

    /**
     * Returns the stored object itself, so changes the caller makes to it alter the default for
     * every later lookup.
     */
    public DeviceData getDefaultDeviceParameters(SubDeviceId id) {
        return defaultDeviceParameters.get(id); // /!\ this can be null
    }

    /**
     * A live view of the map's values, not a copy.
     */
    public Collection<DeviceData> getDefaultDeviceParameters() {
        return this.defaultDeviceParameters.values();
    }

    protected Device createDevice(DeviceData data, ShutterData shutterData) {
        // Each call makes a new visitor carrying the shutter data and shared context; the data's
        // own type picks the device class.
        return data.visit(new DeviceCreatorVisitor(shutterData, eventDispatcher, this, displayContext));
    }

    protected DeviceData createNumberDeviceParamData(String hardware, String device) {
        DeviceData data;
        data = getDefaultDeviceParameters(hardware, device);
        // Generated data is never put into the map, so each miss yields a new object; the cast
        // below holds because data was just created as NumberDeviceData.
        if (data == null) {
            data = new NumberDeviceData();
            data.setSubDeviceId(hardware, device);
            data.setExpertMode(false);
            data.setLocationType(DisplayLocationType.HIDDEN);
            data.setChannelExtraParam(false);
            data.setDisplayedName(device);
            data.setCategory(hardware);
            ((NumberDeviceData) data).setUnit(NumberDeviceUnitType.NO_UNIT);
        }
        return data;
    }

    protected abstract boolean isCameraParameter(String hardware, String device);

    public DeviceData createStateDeviceParamData(String hardware, String device) {
        DeviceData data;
        data = getDefaultDeviceParameters(hardware, device);
        if (data == null) {
            data = new StateDeviceData();
            data.setSubDeviceId(hardware, device);
            data.setExpertMode(false);
            data.setLocationType(DisplayLocationType.HIDDEN);
            data.setChannelExtraParam(false);
            data.setDisplayedName(device);
            data.setCategory(hardware);
        }
        return data;
    }

    /**
     * A configured default wins even when it is not string data, and createDevice then builds the
     * device class that matches that data's real type.
     */
    protected Device createStringDeviceParam(String hardware, String device, ShutterData shutterData) {
        DeviceData data = createStringDeviceParamData(hardware, device);
        return createDevice(data, shutterData);
    }

    public DeviceData createStringDeviceParamData(String hardware, String device) {
        DeviceData data = getDefaultDeviceParameters(hardware, device);
        if (data == null) {
            data = new StringDeviceData();
            data.setSubDeviceId(hardware, device);
            data.setExpertMode(false);
            data.setLocationType(DisplayLocationType.HIDDEN);
            data.setChannelExtraParam(false);
            data.setDisplayedName(device);
            data.setCategory(hardware);
        }
        return data;
    }
}
