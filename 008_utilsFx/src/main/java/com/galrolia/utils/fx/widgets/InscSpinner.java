package com.galrolia.utils.fx.widgets;

import javafx.scene.control.Spinner;

/**
 * Editable spinner whose value changes are logged; a typed value is committed when the field is left.
 */
public class InscSpinner<T> extends Spinner<T> {

	private String name;

	public InscSpinner(int min, int max, int initialValue, int amountToStepBy) {
		super(min, max, initialValue, amountToStepBy);
		init();
	}

	public InscSpinner(double min, double max, double initialValue, double amountToStepBy) {
		super(min, max, initialValue, amountToStepBy);
		init();
	}

	private void init() {
		setEditable(true);
		// A typed value counts once the field is left; a text that is no value is dropped.
		focusedProperty().addListener((obs, ov, focused) -> {
			if (!focused) {
				try {
					// Parses the typed text through the value factory. A text that fails throws,
					// and the editor goes back to the current value.
					commitValue();
				} catch (RuntimeException e) {
					cancelEdit();
				}
			}
		});
		valueProperty().addListener((obs, ov, nv) -> WidgetLog.log("Spinner", this, name, "value " + nv));
	}

	public void setValue(T value) {
		// The spinner's value is read-only; it is set through the factory.
		getValueFactory().setValue(value);
	}

	public void setName(String name) {
		this.name = name;
	}
}
