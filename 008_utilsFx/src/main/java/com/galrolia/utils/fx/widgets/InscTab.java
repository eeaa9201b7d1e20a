package com.galrolia.utils.fx.widgets;

import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.Tab;

/**
 * Tab whose title follows a (translated) observable text.
 */
public class InscTab extends Tab {

	public InscTab(ObservableValue<String> text) {
		// Bound, so setText on the tab throws.
		textProperty().bind(text);
	}

	public InscTab(ObservableValue<String> text, Node content) {
		this(text);
		setContent(content);
	}
}
