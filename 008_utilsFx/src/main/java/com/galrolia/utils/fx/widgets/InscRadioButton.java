package com.galrolia.utils.fx.widgets;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.RadioButton;

/**
 * Radio button whose text may follow a (translated) observable text, and whose selection is logged.
 */
public class InscRadioButton extends RadioButton {

	public InscRadioButton() {
		selectedProperty().addListener((obs, ov, nv) -> {
			// Only selecting is logged, so a switch within a toggle group gives one line, not two.
			if (nv) {
				WidgetLog.log("RadioButton", this, null, "select '" + getText() + "'");
			}
		});
	}

	public InscRadioButton(String text) {
		this();
		setText(text);
	}

	public InscRadioButton(ObservableValue<String> text) {
		this();
		textProperty().bind(text);
	}
}
