/*
 * Builds the concrete Device for a piece of device data by double dispatch: the data's visit call
 * selects the overload here, and that overload constructs the matching device class. An instance
 * captures one shutter data, event dispatcher, device manager and display context, and hands the
 * same four to every device it creates. Each visit returns a new device.
 */
package com.galrolia.devicecontrol.control.manager;

import com.galrolia.config.iis.devices.ShutterData;
import com.galrolia.config.iis.display.data.ButtonDeviceData;
import com.galrolia.config.iis.display.data.DeviceDataVisitor;
import com.galrolia.config.iis.display.data.NumberDeviceData;
import com.galrolia.config.iis.display.data.StateDeviceData;
import com.galrolia.config.iis.display.data.StringDeviceData;
import com.galrolia.config.iis.display.data.SwitcherDeviceData;
import com.galrolia.config.iis.display.data.VoidDeviceData;
import com.galrolia.devicecontrol.control.device.ButtonDevice;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.EventDeviceDispatcher;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.control.device.StateDevice;
import com.galrolia.devicecontrol.control.device.StringDevice;
import com.galrolia.devicecontrol.control.device.SwitcherDevice;
import com.galrolia.devicecontrol.control.device.VoidDevice;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;

public class DeviceCreatorVisitor implements DeviceDataVisitor<Device> {

    /**
     * Held only to be passed into device constructors; the visitor itself never uses them.
     */
    private EventDeviceDispatcher eventDispatcher;
    private DeviceManager deviceManager;
    private ShutterData shutterData;
    private DisplayContext displayContext;

    public DeviceCreatorVisitor(ShutterData shutterData, EventDeviceDispatcher eventDispatcher, DeviceManager deviceManager, DisplayContext displayContext) {
        this.eventDispatcher = eventDispatcher;
        this.deviceManager = deviceManager;
        this.shutterData = shutterData;
        this.displayContext = displayContext;
    }

    @Override
    public Device visit(NumberDeviceData device) {
        return new NumberDevice(device, shutterData, eventDispatcher, deviceManager, displayContext);
    }

    @Override
    public Device visit(StateDeviceData device) {
        return new StateDevice(device, shutterData, eventDispatcher, deviceManager, displayContext);
    }

    @Override
    public Device visit(StringDeviceData device) {
        return new StringDevice(device, shutterData, eventDispatcher, deviceManager, displayContext);
    }

    @Override
    public Device visit(SwitcherDeviceData device) {
        // SwitcherDevice reads its open and close values, labels and display type from this data
        // at construction.
        return new SwitcherDevice(device, shutterData, eventDispatcher, deviceManager, displayContext);
    }

    @Override
    public Device visit(ButtonDeviceData device) {
        return new ButtonDevice(device, shutterData, eventDispatcher, deviceManager, displayContext);
    }

    /**
     * Void data still yields a device object, one that ignores values and builds no field, so
     * callers get a non-null device here too.
     */
    @Override
    public Device visit(VoidDeviceData voidDeviceData) {
        return new VoidDevice(voidDeviceData, shutterData, eventDispatcher, deviceManager, displayContext);
    }
}
