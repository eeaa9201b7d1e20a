/*
 * Integer InscSpinner whose bounds are read and written through its value factory; the
 * three-argument constructor steps by 1.
 */
package com.galrolia.utils.fx.widgets;

import javafx.beans.property.IntegerProperty;
import javafx.scene.control.SpinnerValueFactory.IntegerSpinnerValueFactory;

/**
 * Integer spinner whose bounds can be changed or bound.
 */
public class SpinnerInteger extends InscSpinner<Integer> {

	public SpinnerInteger(int min, int max, int initialValue) {
		this(min, max, initialValue, 1);
	}

	public SpinnerInteger(int min, int max, int initialValue, int step) {
		super(min, max, initialValue, step);
	}

	/**
	 * Spinner's int constructor creates an IntegerSpinnerValueFactory, so this cast holds as long
	 * as no other factory is set later.
	 */
	private IntegerSpinnerValueFactory factory() {
		return (IntegerSpinnerValueFactory) getValueFactory();
	}

	public IntegerProperty minProperty() {
		return factory().minProperty();
	}

	public IntegerProperty maxProperty() {
		return factory().maxProperty();
	}

	public void setMinValue(Integer min) {
		factory().setMin(min);
	}

	public void setMaxValue(Integer max) {
		factory().setMax(max);
	}
}
