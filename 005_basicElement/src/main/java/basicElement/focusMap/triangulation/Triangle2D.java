package basicElement.focusMap.triangulation;

/**
 * Triangle of three vertices, in any winding order.
 */
public class Triangle2D {
	public Vector2D a;
	public Vector2D b;
	public Vector2D c;

	public Triangle2D(Vector2D a, Vector2D b, Vector2D c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}

	/**
	 * True for points inside the triangle or on its border, whatever the winding order.
	 */
	public boolean contains(Vector2D point) {
		// Each cross product tells which side of one edge the point lies on; zero means on that
		// edge's line.
		double ab = b.sub(a).cross(point.sub(a));
		double bc = c.sub(b).cross(point.sub(b));
		double ca = a.sub(c).cross(point.sub(c));
		boolean hasNegative = ab < 0 || bc < 0 || ca < 0;
		boolean hasPositive = ab > 0 || bc > 0 || ca > 0;
		// Inside when no two signs disagree. Zeros count for both windings, so border points are
		// inside.
		return !(hasNegative && hasPositive);
	}

	/**
	 * The edge closest to the point, measured to the segment (not to its supporting line).
	 */
	public EdgeDistancePack findNearestEdge(Vector2D point) {
		EdgeDistancePack best = null;
		for (Edge2D edge : new Edge2D[] { new Edge2D(a, b), new Edge2D(b, c), new Edge2D(c, a) }) {
			double distance = distanceToSegment(edge, point);
			// Strict < keeps the first of equal edges, in the order ab, bc, ca.
			if (best == null || distance < best.distance) {
				best = new EdgeDistancePack(edge, distance);
			}
		}
		return best;
	}

	private static double distanceToSegment(Edge2D edge, Vector2D point) {
		Vector2D segment = edge.b.sub(edge.a);
		double lengthSquare = segment.dot(segment);
		// A zero-length edge gives the distance to its single point.
		double t = lengthSquare == 0 ? 0 : point.sub(edge.a).dot(segment) / lengthSquare;
		// Clamps to the segment: for (0,0)-(2,0) and point (3,1), t = 1.5 is clamped to 1 and the
		// distance is sqrt 2.
		t = Math.max(0, Math.min(1, t));
		Vector2D projection = new Vector2D(edge.a.x + t * segment.x, edge.a.y + t * segment.y);
		return point.sub(projection).mag();
	}
}
