package com.galrolia.utils.fx.widgets;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;

/**
 * Label following a (translated) observable text.
 */
public class InscLabel extends Label {

	public InscLabel(ObservableValue<String> text) {
		// Bound, so setText on the label throws.
		textProperty().bind(text);
	}
}
