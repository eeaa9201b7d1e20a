/*
 * Chooses, by visiting the device data, how values are translated between driver and local form.
 * Number data gets clamping and step rounding from its min, max and step. State data gets a map
 * built from its instances, and switcher data gets a boolean mapping over its open and close
 * values. String, button and void data share the IDENTITY converter, which passes values through.
 */
package com.galrolia.devicecontrol.control.manager;

import com.galrolia.config.iis.display.data.ButtonDeviceData;
import com.galrolia.config.iis.display.data.DeviceDataVisitor;
import com.galrolia.config.iis.display.data.NumberDeviceData;
import com.galrolia.config.iis.display.data.StateDeviceData;
import com.galrolia.config.iis.display.data.StringDeviceData;
import com.galrolia.config.iis.display.data.SwitcherDeviceData;
import com.galrolia.config.iis.display.data.VoidDeviceData;
import com.galrolia.devicecontrol.control.device.DeviceDriverValueConverter;
import com.galrolia.devicecontrol.control.device.DeviceDriverValueConverterMap;

public class DeviceConverterCreatorVisitor implements DeviceDataVisitor<DeviceDriverValueConverter> {

    @Override
    public DeviceDriverValueConverter visit(NumberDeviceData device) {
        return new DeviceDriverValueConverterMinMaxStep(device.getMin(), device.getMax(), device.getStep());
    }

    @Override
    public DeviceDriverValueConverter visit(StateDeviceData device) {
        return new DeviceDriverValueConverterMap(device.getInstances());
    }

    @Override
    public DeviceDriverValueConverter visit(StringDeviceData device) {
        return DeviceDriverValueConverter.IDENTITY;
    }

    @Override
    public DeviceDriverValueConverter visit(SwitcherDeviceData device) {
        // Uses the same open and close values that SwitcherDevice reads, so true and false here
        // line up with the device's open and close states.
        return new DeviceDriverValueConverterSwitcher(device.getOpenValue(), device.getCloseValue());
    }

    @Override
    public DeviceDriverValueConverter visit(ButtonDeviceData buttonDeviceData) {
        return DeviceDriverValueConverter.IDENTITY;
    }

    @Override
    public DeviceDriverValueConverter visit(VoidDeviceData voidDeviceData) {
        return DeviceDriverValueConverter.IDENTITY;
    }
}
