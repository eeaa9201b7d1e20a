/*
 * Lists four availability states and converts between each constant and its GalroliaJNI number,
 * counting up from 0 for UNKNOWN to 3 for PARTIALLY_AVAILABLE.
 */
package com.galrolia.api;

/**
 * brief State of a device.
 * <p>
 * Device status related to hardware availability indicates if partial or none of the features are available.
 */
public enum ESubDeviceStatus {

    UNKNOWN,
    AVAILABLE,
    UNAVAILABLE,
    PARTIALLY_AVAILABLE;

    public final int swigValue() {
        return swigValue;
    }

    public static ESubDeviceStatus swigToEnum(int swigValue) {
        ESubDeviceStatus[] swigValues = ESubDeviceStatus.class.getEnumConstants();
        // Example: 2 passes the range check and position 2 holds UNAVAILABLE with value 2, so it
        // returns at once; -1 fails the range check, matches nothing in the loop and throws
        // IllegalArgumentException.
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (ESubDeviceStatus swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        throw new IllegalArgumentException("No enum " + ESubDeviceStatus.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private ESubDeviceStatus() {
        // Each constant takes the counter's current value and raises it by one, in declaration
        // order.
        this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private ESubDeviceStatus(int swigValue) {
        this.swigValue = swigValue;
        SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private ESubDeviceStatus(ESubDeviceStatus swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
        private static int next = 0;
    }
}
