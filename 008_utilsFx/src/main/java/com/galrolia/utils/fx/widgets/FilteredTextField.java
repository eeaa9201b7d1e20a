/*
 * Filters every edit through a TextFormatter: each character of the inserted text that is in the
 * forbidden set is removed before the change is applied, and the caret is moved to the end of what
 * was really inserted. When something was removed and warnings are on, a tooltip under the field
 * lists the printable forbidden characters for two seconds.
 */
package com.galrolia.utils.fx.widgets;

import com.galrolia.utils.fx.i18n.I18N;

import javafx.animation.PauseTransition;
import javafx.geometry.Bounds;
import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;
import javafx.scene.control.Tooltip;
import javafx.util.Duration;

/**
 * Text field that drops the forbidden characters from what is typed or pasted, and may then say
 * which characters are not allowed.
 */
public class FilteredTextField extends TextField {

	private static final int WARNING_KEY = 10007;

	private final Tooltip warning = new Tooltip();
	private final PauseTransition warningDelay = new PauseTransition(Duration.seconds(2));

	public FilteredTextField(char[] forbiddenChars, boolean showWarning) {
		String forbidden = new String(forbiddenChars);
		// Control characters are left out of the list shown to the user; for example '/', '\t' and
		// ':' give "/ : ", trimmed to "/ :".
		StringBuilder shown = new StringBuilder();
		for (char c : forbiddenChars) {
			if (!Character.isISOControl(c)) {
				shown.append(c).append(' ');
			}
		}
		warningDelay.setOnFinished(e -> warning.hide());
		setTextFormatter(new TextFormatter<String>(change -> {
			String text = change.getText();
			StringBuilder kept = new StringBuilder(text.length());
			for (char c : text.toCharArray()) {
				if (forbidden.indexOf(c) < 0) {
					kept.append(c);
				}
			}
			if (kept.length() != text.length()) {
				change.setText(kept.toString());
				// The caret stays after the text really inserted.
				change.setCaretPosition(change.getRangeStart() + kept.length());
				change.setAnchor(change.getCaretPosition());
				if (showWarning) {
					showWarning(shown.toString().trim());
				}
			}
			return change;
		}));
	}

	private void showWarning(String forbidden) {
		// Nothing is shown unless the field is in a window on screen, because localToScreen and
		// the tooltip both need that window.
		if (getScene() == null || getScene().getWindow() == null || !getScene().getWindow().isShowing()) {
			return;
		}
		warning.setText(I18N.get(WARNING_KEY, forbidden));
		Bounds bounds = localToScreen(getBoundsInLocal());
		warning.show(this, bounds.getMinX(), bounds.getMaxY());
		warningDelay.playFromStart();
	}
}
