package com.galrolia.utils.fx.widgets;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.CheckBox;

/**
 * Check box whose text may follow a (translated) observable text, and whose changes are logged.
 */
public class InscCheckBox extends CheckBox {

	private String name;

	public InscCheckBox() {
		// Logs every change of selection, including ones made by code, not only clicks.
		selectedProperty().addListener((obs, ov, nv) -> WidgetLog.log("CheckBox", this, name, nv ? "select" : "unselect"));
	}

	public InscCheckBox(String text) {
		this();
		setText(text);
	}

	public InscCheckBox(ObservableValue<String> text) {
		this();
		textProperty().bind(text);
	}

	public void setName(String name) {
		this.name = name;
	}
}
