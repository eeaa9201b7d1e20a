package com.galrolia.utils.fx.widgets;

import com.galrolia.utils.fx.i18n.I18N;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

/**
 * "Expert mode" switch of the header. A click toggles the value; subclasses may replace the click
 * handler (e.g. to ask a password first) and use {@link #onChange} to ignore clicks while a change
 * is pending: it is set by a click and cleared when the value changes.
 */
public class ExpertModeSwitcher extends HBox {

	private static final int LABEL_KEY = 10008;

	protected final BooleanProperty valueProperty = new SimpleBooleanProperty();
	protected boolean onChange = false;

	public ExpertModeSwitcher(boolean expertMode) {
		getStyleClass().add("expertModeSwitcher");
		setAlignment(Pos.CENTER_LEFT);
		setSpacing(6);
		setCursor(Cursor.HAND);
		valueProperty.set(expertMode);

		Label label = new Label();
		label.textProperty().bind(I18N.createStringBinding(LABEL_KEY));
		// The switch only shows the value; clicks are handled here.
		Switcher switcher = new Switcher(expertMode);
		// Mouse-transparent so clicks reach this box's handler, not the switch.
		switcher.setMouseTransparent(true);
		switcher.selectedProperty().bind(valueProperty);
		getChildren().addAll(label, switcher);

		valueProperty.addListener((obs, ov, nv) -> onChange = false);
		// The flag is set before the value changes. The listener clears it during set, so with
		// this handler the next click is accepted at once.
		setOnMouseClicked(event -> {
			if (!onChange) {
				onChange = true;
				valueProperty.set(!valueProperty.get());
			}
		});
	}

	public BooleanProperty valueProperty() {
		return valueProperty;
	}
}
