/*
 * Supplies a device that is created like the others but holds nothing. Writes are ignored, reads
 * and conversions give null, no field is built and the data size is zero.
 */
package com.galrolia.devicecontrol.control.device;

import com.galrolia.config.iis.devices.ShutterData;
import com.galrolia.config.iis.display.data.VoidDeviceData;
import com.galrolia.devicecontrol.control.manager.DeviceManager;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;
import com.galrolia.devicecontrol.ui.javafx.devicefield.OnOffDeviceChannelField;

/* empty implementation of Device => it is used for the devices that are not displayed */
public class VoidDevice extends SetGetDevice {

    public VoidDevice(VoidDeviceData voidDeviceData, ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager, DisplayContext displayContext) {
        super(voidDeviceData, shutterData, eventDispatcher, deviceManager, displayContext);
    }

    /**
     * Discards every value, so this device never calls onChanged.
     */
    @Override
    public void setValue(Object newValue) {}

    @Override
    public Void getValue() {
        return null;
    }

    @Override
    public Object convertValue(Object val) {
        return null;
    }

    @Override
    public OnOffDeviceChannelField<?> createDeviceField() {
        return null;
    }

    @Override
    public int getDataSize() {
        return 0;
    }
}
