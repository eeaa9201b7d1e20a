/*
 * Clamps numeric values sent to the driver to a range and snaps them to multiples of a step;
 * driver values come back unchanged.
 */
package com.galrolia.devicecontrol.control.manager;

import com.galrolia.devicecontrol.control.device.DeviceDriverValueConverter;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

public class DeviceDriverValueConverterMinMaxStep implements DeviceDriverValueConverter {

    private final double min;
    private final double max;
    private final double step;

    public DeviceDriverValueConverterMinMaxStep(Number min, Number max, Number step) {
        // A missing bound leaves that side open, and a missing step defaults to 1, so only
        // rounding to whole numbers remains.
        this.min = min != null ? min.doubleValue() : -Double.MAX_VALUE;
        this.max = max != null ? max.doubleValue() : Double.MAX_VALUE;
        this.step = step != null ? step.doubleValue() : 1d;
    }

    @Override
    public Object convertDriverToLocal(Object driverValue) {
        return driverValue; // we dont have to convert here
    }

    @Override
    public Object convertLocalToDriver(Object localValue) {
        if(localValue instanceof Number numberLocalValue) {
            double value = numberLocalValue.doubleValue();
            double clampedVal = NumberClamp.clamp(value, min, max);

            // With min 0, max 10 and step 0.5, 7.3 gives 14.6, which rounds to 15, so the result
            // is 7.5; 12 clamps to 10 and gives 10.0. Numbers always come out as Double.
            return Math.round(clampedVal / step) * step;
        }
        return localValue;
    }
}
