/*
 * Selected by SLIDER_HORIZONTAL; the shared parent parses every slider setting, and this type only
 * routes visitors to visitSliderHorizontal.
 */
package com.galrolia.config.iis.display.data.numberdisplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Horizontal slider beside the number field.
 */
public class NumberDeviceDisplaySliderHorizontal extends NumberDeviceDisplaySlider {

	public NumberDeviceDisplaySliderHorizontal(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public <T> T visit(NumberDeviceDisplayVisitor<T> visitor) {
		return visitor.visitSliderHorizontal(this);
	}
}
