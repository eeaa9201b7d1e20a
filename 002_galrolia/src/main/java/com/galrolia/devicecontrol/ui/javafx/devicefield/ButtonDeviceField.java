/*
 * Device field rendered as a single button that writes true to its device on each press; it holds
 * no value of its own.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.devicecontrol.control.device.ButtonDevice;

import javafx.scene.Node;
import javafx.scene.control.Button;

public class ButtonDeviceField extends DeviceField<ButtonDevice> {
	
	private static final String STYLE_CLASS = "switcher-element";
	
	private Button btn;

	public ButtonDeviceField(ButtonDevice device, String buttonText) {
		super(device);
		this.btn = new Button();
		this.btn.getStyleClass().add("button-secondary");
		this.btn.setText(buttonText);
		this.btn.setOnAction(e -> device.setValue(true));
		// Must run after btn exists: during the super constructor getFieldNodeImpl still returned
		// null, so read-only state was not computed there.
		updateReadOnly();
	}

	@Override
	public Void getValue() {
		return null;
	}

	/**
	 * Intentionally empty, so synchronizeWithDevice has no visible effect on the button.
	 */
	@Override
	public void setValue(Object obj) {}

	@Override
	protected String getAdditionalStyleClass() {
		return STYLE_CLASS;
	}

	@Override
	public Node getFieldNodeImpl() {
		return btn;
	}
	
}
