/*
 * Specializes the toggle-based state field with radio buttons stacked in a VBox styled
 * radioButtonContainer. createToggle ignores its text argument and returns a blank RadioButton.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.devicecontrol.control.device.StateDevice;

import javafx.scene.control.RadioButton;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;

public class StateDeviceRadioButtonField extends StateDeviceToggleField<RadioButton> {

		public StateDeviceRadioButtonField(StateDevice device) {
			super(device);
		}

		@Override
		protected RadioButton createToggle(String t) {
			return new RadioButton();
		}

		@Override
		protected Pane createRoot() {
			VBox node = new VBox();
			node.getStyleClass().add("radioButtonContainer");
			return node;
		}
	}
