package com.galrolia.config.iis.display.data.numberdisplay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The field a number device is shown with. The node's "Type" picks it: JOYSTICK_THETA,
 * JOYSTICK_VERTICAL, POTENTIOMETER, SLIDER_HORIZONTAL, SLIDER_VERTICAL, NUMBER_FIELD or DEFAULT
 * (the plain field).
 */
public abstract class NumberDeviceDisplay {

	/**
	 * A single shared instance: DEFAULT carries no fields, so every DEFAULT node gives this same
	 * object.
	 */
	private static final NumberDeviceDisplay DEFAULT = new NumberDeviceDisplay() {
		@Override
		public <T> T visit(NumberDeviceDisplayVisitor<T> visitor) {
			return visitor.visitDefault();
		}
	};

	/**
	 * Null for a null node (no display given).
	 */
	public static NumberDeviceDisplay create(JSONObject json) throws JSONException {
		if (json == null) {
			return null;
		}
		// Type is required and matched exactly, case included; any other name throws instead of
		// falling back to DEFAULT.
		String type = json.getString("Type");
		return switch (type) {
			case "JOYSTICK_THETA" -> new NumberDeviceDisplayJoystickTheta(json);
			case "JOYSTICK_VERTICAL" -> new NumberDeviceDisplayJoystickVertical(json);
			case "POTENTIOMETER" -> new NumberDeviceDisplayPotentiometer(json);
			case "SLIDER_HORIZONTAL" -> new NumberDeviceDisplaySliderHorizontal(json);
			case "SLIDER_VERTICAL" -> new NumberDeviceDisplaySliderVertical(json);
			case "NUMBER_FIELD" -> new NumberDeviceDisplayNumberField(json);
			case "DEFAULT" -> DEFAULT;
			default -> throw new JSONException("Unknown number display type '" + type + "'");
		};
	}

	public abstract <T> T visit(NumberDeviceDisplayVisitor<T> visitor);
}
