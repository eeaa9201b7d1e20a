package com.galrolia.utils.fx.widgets;

import javafx.beans.value.ObservableValue;
import javafx.scene.text.Text;

/**
 * Text that may follow a (translated) observable text.
 */
public class InscText extends Text {

	public InscText(String text) {
		super(text);
	}

	public InscText(ObservableValue<String> text) {
		textProperty().bind(text);
	}
}
