package com.galrolia.utils.fx.widgets;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.ToggleButton;

/**
 * Toggle button whose text may follow a (translated) observable text, and whose changes are logged.
 */
public class InscToggleButton extends ToggleButton {

	private String name;

	public InscToggleButton() {
		// Logs selection changes made by code as well as clicks.
		selectedProperty().addListener((obs, ov, nv) -> WidgetLog.log("ToggleButton", this, name, nv ? "select" : "unselect"));
	}

	public InscToggleButton(ObservableValue<String> text) {
		this();
		textProperty().bind(text);
	}

	public void setName(String name) {
		this.name = name;
	}
}
