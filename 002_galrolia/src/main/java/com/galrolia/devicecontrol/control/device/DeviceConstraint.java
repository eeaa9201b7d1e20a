/*
 * Holds a fixed numeric range with a step, plus a list of allowed string values; each constructor
 * that omits a part falls back to the defaults.
 */
package com.galrolia.devicecontrol.control.device;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceConstraint {
	
	public DeviceConstraint() {
		this(DEFAULT_MIN, DEFAULT_MAX, DEFAULT_STEP);
	}
	
	public DeviceConstraint(double min, double max, double step) {
		this(min, max, step, Collections.emptyList());
	}
	
	public DeviceConstraint(List<String> values) {
		this(DEFAULT_MIN, DEFAULT_MAX, DEFAULT_STEP, values);
	}
	
	public DeviceConstraint(double min, double max, double step, List<String> values) {
		this.min = min;
		this.max = max;
		this.step = step;
		// Copies the given list, so later changes to the caller's list do not reach this
		// constraint.
		this.values = new ArrayList<>(values);
	}

	/**
	 * The default range spans every finite double, from -Double.MAX_VALUE to Double.MAX_VALUE;
	 * Double.MIN_VALUE would be the smallest positive double, not a lower bound.
	 */
	public static final double DEFAULT_MIN = -(Double.MAX_VALUE), DEFAULT_MAX = Double.MAX_VALUE, DEFAULT_STEP = 0.1;
	
	private final double min;
	private final double max;
	private final double step;
	
	private final List<String> values;

	public double getMin() {
		return min;
	}

	public double getMax() {
		return max;
	}

	public double getStep() {
		return step;
	}

	public List<String> getValues() {
		return values;
	}
}
