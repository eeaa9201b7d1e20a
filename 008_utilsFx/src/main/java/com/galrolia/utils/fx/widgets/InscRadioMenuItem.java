package com.galrolia.utils.fx.widgets;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.RadioMenuItem;

/**
 * Radio menu item whose text follows a (translated) observable text.
 */
public class InscRadioMenuItem extends RadioMenuItem {

	public InscRadioMenuItem(ObservableValue<String> text) {
		// Bound, so setText on the item throws.
		textProperty().bind(text);
	}
}
