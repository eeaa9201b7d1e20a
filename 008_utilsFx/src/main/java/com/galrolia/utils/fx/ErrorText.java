package com.galrolia.utils.fx;

import javafx.animation.TranslateTransition;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;
import javafx.util.Duration;

/**
 * Red error message that can shake to draw the eye (e.g. on a repeated wrong password).
 */
public class ErrorText extends Text {

	private final TranslateTransition shake = new TranslateTransition(Duration.millis(50), this);

	public ErrorText(String text) {
		super(text);
		getStyleClass().add("errorText");
		setFill(Color.web("#e96a6a"));
		shake.setFromX(0);
		// Six 50 ms cycles with auto-reverse move 0 to 6 px and back three times, 300 ms in all,
		// ending at 0.
		shake.setByX(6);
		shake.setCycleCount(6);
		shake.setAutoReverse(true);
	}

	public void doAnimation() {
		// Restarts a shake already running instead of stacking another.
		shake.playFromStart();
	}
}
