/*
 * Drives one number device from a joystick by adding each accumulated step to the device's current
 * value to get the next value.
 */
package com.galrolia.devicecontrol.ui.javafx.joystick;

import com.galrolia.devicecontrol.control.device.NumberDevice;

import java.util.Collections;
import java.util.List;

public class JoystickNumberDeviceConsumer extends JoystickDeviceConsumer<NumberDevice> {

    public JoystickNumberDeviceConsumer(NumberDevice device) {
        super(Collections.singletonList(device));
    }

    @Override
    protected List<Object> getNextValues(double[] steps) {
        Double value = devices.get(0).getValue();
        // For example, a value of 5.0 with an accumulated step of -2 yields a single next value of
        // 3.0.
        return Collections.singletonList(value + steps[0]);
    }
    
}
