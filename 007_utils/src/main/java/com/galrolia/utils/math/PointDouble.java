package com.galrolia.utils.math;

import com.galrolia.utils.json.JsonConvertible;

import org.json.JSONObject;

/**
 * Mutable 2D point; x and y are public and also reachable through getters and setters. Equality
 * and hash code follow the coordinates, so points can live in sets.
 */
public class PointDouble implements JsonConvertible {

	private static final String X = "X";
	private static final String Y = "Y";

	/**
	 * Public and mutable: changing a point held in a HashSet or used as a map key changes its hash
	 * and loses it there.
	 */
	public double x;
	public double y;

	public PointDouble() {
	}

	public PointDouble(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public PointDouble(JSONObject json) {
		// JSONObject.getDouble throws JSONException when a key is missing or not numeric.
		this(json.getDouble(X), json.getDouble(Y));
	}

	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put(X, x);
		json.put(Y, y);
		return json;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public void set(PointDouble p) {
		this.x = p.x;
		this.y = p.y;
	}

	@Override
	public boolean equals(Object obj) {
		// Double.compare makes NaN equal NaN and keeps 0.0 apart from -0.0, matching
		// Double.hashCode below.
		return obj instanceof PointDouble other && Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * Double.hashCode(x) + Double.hashCode(y);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
