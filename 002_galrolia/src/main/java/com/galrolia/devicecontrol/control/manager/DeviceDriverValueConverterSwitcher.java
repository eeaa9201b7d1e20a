/*
 * Maps the configured open and close values to Boolean.TRUE and Boolean.FALSE when reading from
 * the driver, and maps them back when writing. A driver value matching neither, or a non-Boolean
 * local value, converts to null.
 */
package com.galrolia.devicecontrol.control.manager;

import com.galrolia.devicecontrol.control.device.DeviceDriverValueConverter;
import com.galrolia.utils.number.NumberComparator;

import java.util.Objects;

public class DeviceDriverValueConverterSwitcher implements DeviceDriverValueConverter {

    private Object openValue;
    private Object closeValue;

    public DeviceDriverValueConverterSwitcher(Object openValue, Object closeValue) {
        this.openValue = openValue;
        this.closeValue = closeValue;
    }

    /**
     * Numbers are compared by NumberComparator, other values by their text, so openValue "1"
     * matches a driver Integer 1; null on either side never matches.
     */
    private static final boolean equals(Object obj1, Object obj2) {
        if(obj1 instanceof Number && obj2 instanceof Number) {
            Number num1 = (Number) obj1;
            Number num2 = (Number) obj2;
            return NumberComparator.equals(num1, num2);
        }
        if(obj1 == null || obj2 == null) return false;
        return Objects.equals(obj1.toString(), obj2.toString());
    }

    @Override
    public Object convertDriverToLocal(Object driverValue) {
        // Open is checked first, so a value equal to both reads as TRUE.
        if(equals(openValue, driverValue)) {
            return Boolean.TRUE;

        } else if(equals(closeValue, driverValue)) {
            return Boolean.FALSE;
        }

        return null; // error converting
    }

    @Override
    public Object convertLocalToDriver(Object localValue) {
        if(localValue instanceof Boolean) {
            if((Boolean) localValue) {
                return openValue;
            } else {
                return closeValue;
            }
        }
        return null; // error converting
    }
}
