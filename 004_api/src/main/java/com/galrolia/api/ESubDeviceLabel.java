/*
 * Names the sub-device labels and maps each one to the number GalroliaJNI uses for it; swigToEnum
 * turns such a number back into a constant and throws IllegalArgumentException when none matches.
 */
package com.galrolia.api;

public enum ESubDeviceLabel {

    /**
     * Only NONE takes an explicit value, read from GalroliaJNI during class initialization. Each
     * later constant is one more than the one before it, so INIT is NONE + 1.
     */
    NONE (GalroliaJNI.ESubDeviceLabel_NONE_get()),
    INIT,
    FINISH,
    DIAG,
    USB_CHECK,
    X_AXIS,
    Y_AXIS,
    MOVE_AXIS,
    FOCUS,
    SHUTTER,
    OBJECTIVE,
    CUBE,
    FILTER_WHEEL,
    TRIG_EDGE,
    TRIG_LEVEL,
    CAM_CHECK_READY,
    MAGNIFICATION,
    PROPERTY,
    CAM_START_CONTINUOUS,
    CAM_START,
    CAM_STOP,
    CAM_SNAP,
    CAM_SOFTWARE_TRIG,
    INTENSITY,
    SERIAL,
    DIGITAL,
    POST_INIT,
    DELAY_MINIMAL,
    DELAY_SHORT,
    DELAY_MEDIUM,
    DELAY_LONG,
    DELAY_EXTRALONG,
    ALWAYS_UPDATE,
    MINIFICATION,
    FOCUS_OFFSET,
    AUTOFOCUS_OFFSET,
    AUTOFOCUS_SWITCH,
    AUTOFOCUS_MODE,
    PIEZO,
    PIEZO_DELAY,
    EXCLUDE,
    GENERIC_AXIS,
    CHANNEL,
    AMBIGUOUS,
    EXCLUDE_FROM_SEQ;

    public final int swigValue() {
        return swigValue;
    }

    public static ESubDeviceLabel swigToEnum(int swigValue) {
        ESubDeviceLabel[] swigValues = ESubDeviceLabel.class.getEnumConstants();
        // The position lookup only hits when NONE is 0; if GalroliaJNI returned 5, the number 6
        // finds at position 6 a constant holding 11, so the loop below has to find INIT instead.
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (ESubDeviceLabel swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        throw new IllegalArgumentException("No enum " + ESubDeviceLabel.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private ESubDeviceLabel() {
        this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private ESubDeviceLabel(int swigValue) {
        this.swigValue = swigValue;
        // Moving the counter past the explicit value is what lets the no-argument constructor give
        // the following constants consecutive numbers.
        SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private ESubDeviceLabel(ESubDeviceLabel swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    /**
     * The counter lives in a nested holder because an enum constructor may not read the enum's own
     * non-constant static fields.
     */
    private static class SwigNext {
        private static int next = 0;
    }
}
