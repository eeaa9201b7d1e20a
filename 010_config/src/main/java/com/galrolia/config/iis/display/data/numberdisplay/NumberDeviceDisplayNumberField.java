package com.galrolia.config.iis.display.data.numberdisplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain number field whose step arrows can be hidden (shown by default).
 */
public class NumberDeviceDisplayNumberField extends NumberDeviceDisplay {

	private final boolean stepArrowVisible;

	public NumberDeviceDisplayNumberField(JSONObject json) throws JSONException {
		// Defaults to true, unlike the flags read with plain optBoolean, which default to false.
		this.stepArrowVisible = json.optBoolean("StepArrowVisible", true);
	}

	@Override
	public <T> T visit(NumberDeviceDisplayVisitor<T> visitor) {
		return visitor.visitNumberField(this);
	}

	public boolean isStepArrowVisible() {
		return stepArrowVisible;
	}
}
