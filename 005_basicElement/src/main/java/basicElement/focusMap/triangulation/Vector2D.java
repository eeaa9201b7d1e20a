package basicElement.focusMap.triangulation;

/**
 * Immutable 2D point or vector. Equal coordinates give equal vectors, so vectors can key maps.
 */
public class Vector2D {
	public final double x;
	public final double y;

	public Vector2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public Vector2D sub(Vector2D vector) {
		return new Vector2D(this.x - vector.x, this.y - vector.y);
	}

	public double dot(Vector2D vector) {
		return this.x * vector.x + this.y * vector.y;
	}

	/**
	 * The z component of the 3D cross product: positive when vector turns counter-clockwise from
	 * this one.
	 */
	public double cross(Vector2D vector) {
		// (1,0) cross (0,1) = 1; parallel vectors give 0.
		return this.x * vector.y - this.y * vector.x;
	}

	public double mag() {
		return Math.sqrt(dot(this));
	}

	@Override
	public int hashCode() {
		// Double.hashCode agrees with the Double.compare used in equals, so equal vectors hash
		// alike.
		return 31 * Double.hashCode(x) + Double.hashCode(y);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Vector2D))
			return false;
		Vector2D other = (Vector2D) obj;
		// Double.compare, not ==: NaN equals NaN, while 0.0 and -0.0 differ.
		return Double.compare(x, other.x) == 0 && Double.compare(y, other.y) == 0;
	}
}
