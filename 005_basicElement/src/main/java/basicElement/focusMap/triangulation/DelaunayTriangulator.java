package basicElement.focusMap.triangulation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.triangulate.DelaunayTriangulationBuilder;

/**
 * Delaunay triangulation of a set of points, computed by JTS. The triangles returned use the very
 * Vector2D instances given, so they can be looked up in maps keyed by the input points.
 */
public class DelaunayTriangulator {

	/**
	 * The set is not copied, so changes made before triangulate are seen.
	 */
	private final Set<Vector2D> points;

	private List<Triangle2D> triangles = new ArrayList<>();

	public DelaunayTriangulator(Set<Vector2D> points) {
		this.points = points;
	}

	/**
	 * Replaces the triangles of a previous call. Collinear points give no triangle.
	 *
	 * @throws NotEnoughPointsException with fewer than three points; the triangle list is then
	 *                                  empty
	 */
	public void triangulate() throws NotEnoughPointsException {
		// Cleared first, so a throw below leaves an empty list.
		triangles = new ArrayList<>();
		if (points == null || points.size() < 3) {
			throw new NotEnoughPointsException("At least three points are needed to triangulate, got " + (points == null ? 0 : points.size()));
		}
		// JTS Coordinate equality uses x and y only. Input points sharing x and y collapse to the
		// last one, which can leave fewer than three sites.
		Map<Coordinate, Vector2D> vectors = new HashMap<>();
		for (Vector2D point : points) {
			vectors.put(new Coordinate(point.x, point.y), point);
		}
		DelaunayTriangulationBuilder builder = new DelaunayTriangulationBuilder();
		builder.setSites(vectors.keySet());
		Geometry jtsTriangles = builder.getTriangles(new GeometryFactory());
		for (int i = 0; i < jtsTriangles.getNumGeometries(); i++) {
			// A triangle's ring is closed, with its last coordinate repeating the first, so only
			// the first three are used.
			Coordinate[] corners = jtsTriangles.getGeometryN(i).getCoordinates();
			triangles.add(new Triangle2D(toVector(vectors, corners[0]), toVector(vectors, corners[1]), toVector(vectors, corners[2])));
		}
	}

	private static Vector2D toVector(Map<Coordinate, Vector2D> vectors, Coordinate coordinate) {
		Vector2D vector = vectors.get(coordinate);
		// A corner that is not among the inputs gets a new Vector2D, which lookups keyed by the
		// input points will miss.
		return vector != null ? vector : new Vector2D(coordinate.x, coordinate.y);
	}

	public List<Triangle2D> getTriangles() {
		// The live list, replaced on each call to triangulate.
		return triangles;
	}
}
