package com.galrolia.utils.fx.undecorator2;

import org.json.JSONObject;

/**
 * Where a window is: its bounds when not maximized, and whether it is maximized. Saved as JSON
 * {"X", "Y", "Width", "Height", "Maximized"}.
 */
public class UndecoratorStatus {

	private static final String X = "X";
	private static final String Y = "Y";
	private static final String WIDTH = "Width";
	private static final String HEIGHT = "Height";
	private static final String MAXIMIZED = "Maximized";

	/**
	 * Package-private, read by UndecoratorRoot.setStatus.
	 */
	final double x;
	final double y;
	final double width;
	final double height;
	final boolean maximized;

	/**
	 * Built by UndecoratorRoot.getStatus.
	 */
	UndecoratorStatus(double x, double y, double width, double height, boolean maximized) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.maximized = maximized;
	}

	public UndecoratorStatus(JSONObject json) {
		// getDouble throws JSONException when a bound is missing or not a number. Maximized is
		// optional and defaults to false.
		this(json.getDouble(X), json.getDouble(Y), json.getDouble(WIDTH), json.getDouble(HEIGHT),
				json.optBoolean(MAXIMIZED, false));
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put(X, x);
		json.put(Y, y);
		json.put(WIDTH, width);
		json.put(HEIGHT, height);
		// The same keys as read above, so this output reads back through the JSON constructor.
		json.put(MAXIMIZED, maximized);
		return json;
	}
}
