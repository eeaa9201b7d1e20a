package basicElement.focusMap;

/**
 * A point of a focus map: stage position x, y and the focus z found there.
 */
public class Point3 {

	/**
	 * Immutable. Without an equals override, two points with the same coordinates are distinct map
	 * keys.
	 */
	private final double x;
	private final double y;
	private final double z;

	public Point3(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public double getZ() {
		return z;
	}
}
