package com.galrolia.utils.fx.widgets;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;

/**
 * Table column whose title follows a (translated) observable text.
 */
public class InscTableColumn<S, T> extends TableColumn<S, T> {

	public InscTableColumn(ObservableValue<String> text) {
		// Bound, so setText on the column throws.
		textProperty().bind(text);
	}
}
