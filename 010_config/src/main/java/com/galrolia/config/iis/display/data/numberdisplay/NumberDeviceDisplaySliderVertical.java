/*
 * Selected by SLIDER_VERTICAL, it shares every setting the parent parses with the horizontal
 * slider and differs only by dispatching to visitSliderVertical.
 */
package com.galrolia.config.iis.display.data.numberdisplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Vertical slider beside the number field.
 */
public class NumberDeviceDisplaySliderVertical extends NumberDeviceDisplaySlider {

	public NumberDeviceDisplaySliderVertical(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public <T> T visit(NumberDeviceDisplayVisitor<T> visitor) {
		return visitor.visitSliderVertical(this);
	}
}
