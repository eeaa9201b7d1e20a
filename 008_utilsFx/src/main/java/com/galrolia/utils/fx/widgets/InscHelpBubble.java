/*
 * Draws a 16-pixel circle with a white question mark on it and installs a tooltip bound to the
 * given text, shown after 100 ms and kept while the mouse stays over it.
 */
package com.galrolia.utils.fx.widgets;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.util.Duration;

/**
 * A round "?" showing a help text when the mouse is over it.
 */
public class InscHelpBubble extends StackPane {

	public InscHelpBubble(ObservableValue<String> helpText) {
		getStyleClass().add("helpBubble");
		Circle circle = new Circle(8, Color.web("#00aec7"));
		Label mark = new Label("?");
		mark.setTextFill(Color.WHITE);
		getChildren().addAll(circle, mark);
		// Keeps the bubble at its preferred size, so a parent layout cannot stretch it around the
		// circle.
		setMaxSize(USE_PREF_SIZE, USE_PREF_SIZE);

		Tooltip tooltip = new Tooltip();
		tooltip.textProperty().bind(helpText);
		tooltip.setShowDelay(Duration.millis(100));
		tooltip.setShowDuration(Duration.INDEFINITE);
		Tooltip.install(this, tooltip);
	}
}
