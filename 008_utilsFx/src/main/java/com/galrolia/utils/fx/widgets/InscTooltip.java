package com.galrolia.utils.fx.widgets;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.Tooltip;

/**
 * Tooltip whose text may follow a (translated) observable text.
 */
public class InscTooltip extends Tooltip {

	public InscTooltip(String text) {
		super(text);
	}

	public InscTooltip(ObservableValue<String> text) {
		// Bound, so setText on the tooltip throws.
		textProperty().bind(text);
	}
}
