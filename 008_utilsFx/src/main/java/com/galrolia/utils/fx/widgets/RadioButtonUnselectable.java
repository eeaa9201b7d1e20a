package com.galrolia.utils.fx.widgets;

import javafx.event.ActionEvent;
import javafx.scene.control.RadioButton;

/**
 * Radio button that a click on it unselects again, so its group may have no selection.
 */
public class RadioButtonUnselectable extends RadioButton {

	@Override
	public void fire() {
		if (!isDisabled()) {
			// Toggles rather than only selecting, so a second click clears the selection.
			setSelected(!isSelected());
			fireEvent(new ActionEvent());
		}
	}
}
