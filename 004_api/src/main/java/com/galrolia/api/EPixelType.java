package com.galrolia.api;

/**
 * brief Type of pixel buffers.
 * <p>
 * This enum describes the different types of pixel buffers which can be used.
 */
public enum EPixelType {

    /**
     * 8 bits gray
     */
    GREY_8_BITS,
    /**
     * 11 bits gray
     */
    GREY_11_BITS,
    /**
     * 12 bits gray
     */
    GREY_12_BITS,
    /**
     * 14 bits gray
     */
    GREY_14_BITS,
    /**
     * 16 bits gray
     */
    GREY_16_BITS,
    /**
     * 32 bits gray
     */
    GREY_32_BITS,
    /**
     * 32 bits float gray
     */
    GREY_FLOAT_32_BITS,
    /**
     * 64 bits float gray
     */
    GREY_FLOAT_64_BITS,
    /**
     * RGB (RGBRGB), 1 byte per component
     */
    RGB_8_BITS,
    /**
     * RGB (BGRBGR), 1 byte per component
     */
    BGR_8_BITS,
    /**
     * RGB (RGBRGB), 2 bytes per component
     */
    RGB_16_BITS,
    /**
     * RGB (BGRBGR), 2 bytes per component
     */
    BGR_16_BITS,

    /**
     * Pixel type not known
     */
    UNKNOWN;

    /**
     * This number, not ordinal(), is the value exchanged with GalroliaJNI. With no explicit values
     * it counts up from 0: GREY_8_BITS is 0, RGB_8_BITS is 8 and UNKNOWN is 12.
     */
    public final int swigValue() {
        return swigValue;
    }

    /**
     * Tries the direct index first, which works when values equal positions, then scans every
     * constant. A number that matches no constant throws IllegalArgumentException.
     */
    public static EPixelType swigToEnum(int swigValue) {
        EPixelType[] swigValues = EPixelType.class.getEnumConstants();
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (EPixelType swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        throw new IllegalArgumentException("No enum " + EPixelType.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private EPixelType() {
        // Takes the counter and advances it, so reordering or inserting constants shifts every
        // later value.
        this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private EPixelType(int swigValue) {
        this.swigValue = swigValue;
        SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private EPixelType(EPixelType swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    /**
     * Enum constructors may not read the enum's own static fields, so the counter lives in this
     * nested holder.
     */
    private static class SwigNext {
        private static int next = 0;
    }
}
