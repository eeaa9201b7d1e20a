package com.galrolia.utils.math;

/**
 * Mutable pair of coordinates, set both at once.
 */
public class PointXY {

	/**
	 * No equals or hashCode, so two points compare by identity.
	 */
	private double x;
	private double y;

	public PointXY() {
	}

	public void set(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}
}
