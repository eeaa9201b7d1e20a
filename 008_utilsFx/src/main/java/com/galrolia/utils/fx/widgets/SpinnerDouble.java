/*
 * Editable, logged InscSpinner of doubles; the three-argument constructor steps by 1.
 */
package com.galrolia.utils.fx.widgets;

/**
 * Double spinner.
 */
public class SpinnerDouble extends InscSpinner<Double> {

	public SpinnerDouble(double min, double max, double initialValue) {
		this(min, max, initialValue, 1);
	}

	public SpinnerDouble(double min, double max, double initialValue, double step) {
		super(min, max, initialValue, step);
	}
}
