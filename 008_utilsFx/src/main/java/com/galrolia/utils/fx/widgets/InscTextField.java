package com.galrolia.utils.fx.widgets;

import javafx.scene.control.TextField;

/**
 * Text field whose text changes are logged, unless the log is turned off (e.g. while code, not the
 * user, sets the text).
 */
public class InscTextField extends TextField {

	private String name;
	private boolean logDisabled;

	public InscTextField() {
		textProperty().addListener((obs, ov, nv) -> {
			if (!logDisabled) {
				// Every change is logged, one per typed character. Turn the log off around text
				// set by code.
				WidgetLog.log("TextField", this, name, "text '" + nv + "'");
			}
		});
	}

	public InscTextField(String text) {
		this();
		// Logged too, since the listener is added first; the name is still null here.
		setText(text);
	}

	public void disableLog(boolean disable) {
		logDisabled = disable;
	}

	public void setName(String name) {
		this.name = name;
	}
}
