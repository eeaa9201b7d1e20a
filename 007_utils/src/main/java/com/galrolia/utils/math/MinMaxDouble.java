/*
 * Tracks the smallest and largest doubles passed to addValue or to the constructors, and their
 * difference.
 */
package com.galrolia.utils.math;

public class MinMaxDouble {
    /**
     * The bounds start inverted so that the first value sets both. With no values, getAmplitude
     * overflows to negative infinity, and a NaN value fails both comparisons and is ignored.
     */
    private double min = Double.MAX_VALUE;
    private double max = - Double.MAX_VALUE;

    public MinMaxDouble() {
    }

    public MinMaxDouble(double initialVal) {
        addValue(initialVal);
    }

    public MinMaxDouble(double... initialValues) {
        for (double val: initialValues) {
            addValue(val);
        }
    }

    public final void addValue(double val ) {
        if (val < min)
            min = val;

        if (val > max)
            max = val;
    }

    public final double getMin() {
        return min;
    }

    public final double getMax() {
        return max;
    }

    public final double getAmplitude() {
        return max - min;
    }
}
