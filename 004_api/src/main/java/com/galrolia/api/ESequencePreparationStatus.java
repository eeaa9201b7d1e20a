/*
 * Lists three preparation states and converts between each constant and the number exchanged with
 * GalroliaJNI; with no explicit values the numbers are 0 for CREATING, 1 for LOADING and 2 for
 * CANCELLED.
 */
package com.galrolia.api;

/**
 * \ingroup Controller
 *
 * \brief State of hardware sequence at preparation step
 */
public enum ESequencePreparationStatus {

    CREATING,
    LOADING,
    CANCELLED;

    public final int swigValue() {
        return swigValue;
    }

    public static ESequencePreparationStatus swigToEnum(int swigValue) {
        ESequencePreparationStatus[] swigValues = ESequencePreparationStatus.class.getEnumConstants();
        // Fast path: when the number equals a constant's position, as 1 does for LOADING, it
        // returns without a scan; a number like 3 fails here and in the loop, so the method
        // throws.
        if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
            return swigValues[swigValue];
        for (ESequencePreparationStatus swigEnum : swigValues)
            if (swigEnum.swigValue == swigValue)
                return swigEnum;
        throw new IllegalArgumentException("No enum " + ESequencePreparationStatus.class + " with value " + swigValue);
    }

    @SuppressWarnings("unused")
    private ESequencePreparationStatus() {
        this.swigValue = SwigNext.next++;
    }

    @SuppressWarnings("unused")
    private ESequencePreparationStatus(int swigValue) {
        this.swigValue = swigValue;
        SwigNext.next = swigValue+1;
    }

    @SuppressWarnings("unused")
    private ESequencePreparationStatus(ESequencePreparationStatus swigEnum) {
        this.swigValue = swigEnum.swigValue;
        SwigNext.next = this.swigValue+1;
    }

    private final int swigValue;

    private static class SwigNext {
        private static int next = 0;
    }
}
