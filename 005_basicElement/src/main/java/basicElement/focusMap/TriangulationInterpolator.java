/*
 * Interpolates linearly over a Delaunay triangulation of the sample positions in the xy plane.
 * setPoints maps each position with x and y values to its original sample and triangulates those
 * keys; interpolate finds the triangle holding the target, or else the triangle with the nearest
 * edge, and evaluates the plane through its three corners. The triangles and the key map are
 * shared state that setPoints must fill before interpolate is called.
 */
package basicElement.focusMap;

import basicElement.focusMap.triangulation.DelaunayTriangulator;
import basicElement.focusMap.triangulation.Edge2D;
import basicElement.focusMap.triangulation.EdgeDistancePack;
import basicElement.focusMap.triangulation.NotEnoughPointsException;
import basicElement.focusMap.triangulation.Triangle2D;
import basicElement.focusMap.triangulation.Vector2D;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.api.SubDeviceId;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TriangulationInterpolator extends FocusMapInterpolator {

	private List<Triangle2D> triangles;
	/**
	 * Links triangle corners back to their samples so the target value can be read; a later point
	 * with an equal key replaces the earlier one.
	 */
	private Map<Vector2D, PositionObj> pointMap = new HashMap<>();

	@Override
	protected FocusMapType getType() {
		return FocusMapType.LINEAR;
	}

	@Override
	public void setPoints(SubDeviceId xId, SubDeviceId yId, SubDeviceId targetId, List<PositionObj> points) {
		super.setPoints(xId, yId, targetId, points);
		pointMap = new HashMap<>();
		pointMap.clear();
		for (PositionObj point : points) {
			Number x = point.getNumberValue(xId);
			Number y = point.getNumberValue(yId);
			// Positions lacking a target value are still triangulated; their corners later yield
			// null in getPoint3 and so a NaN result.
			if (x == null || y == null)
				continue;
			pointMap.put(new Vector2D(x.doubleValue(), y.doubleValue()), point);
		}
		DelaunayTriangulator delaunayTriangulator = new DelaunayTriangulator(pointMap.keySet());
		try {
			delaunayTriangulator.triangulate();
		} catch (NotEnoughPointsException e) {
			// Not an issue
		}
		triangles = delaunayTriangulator.getTriangles();
	}

	@Override
	public double interpolate(double xTarget, double yTarget, SubDeviceId xId, SubDeviceId yId, SubDeviceId targetId) {
		Triangle2D bestTriangle = null;
		Triangle2D closestTriangle = null;
		Edge2D bestEdge = null;
		double edgeBestDist = Double.MAX_VALUE;
		Vector2D point = new Vector2D(xTarget, yTarget);
		// The scan stops at the first triangle containing the target; until then it tracks the
		// triangle with the nearest edge as a fallback.
		for (Triangle2D triangle : triangles) {
			if (triangle.contains(point)) {
				bestTriangle = triangle;
				break;
			} else {
				EdgeDistancePack nearestEdge = triangle.findNearestEdge(point);
				if (nearestEdge.distance < edgeBestDist) {
					bestEdge = nearestEdge.edge;
					edgeBestDist = nearestEdge.distance;
					closestTriangle = triangle;
				}
			}
		}
		if (bestTriangle != null)
			return linearPlaneInterpolation(xTarget, yTarget,
					getPoint3(pointMap.get(bestTriangle.a), xId, yId, targetId),
					getPoint3(pointMap.get(bestTriangle.b), xId, yId, targetId),
					getPoint3(pointMap.get(bestTriangle.c), xId, yId, targetId));
		// Outside every triangle, the nearest triangle's plane is extended to the target, so
		// values outside the hull are extrapolated rather than clamped.
		if (bestEdge != null)
			return linearPlaneInterpolation(xTarget, yTarget,
					getPoint3(pointMap.get(closestTriangle.a), xId, yId, targetId),
					getPoint3(pointMap.get(closestTriangle.b), xId, yId, targetId),
					getPoint3(pointMap.get(closestTriangle.c), xId, yId, targetId));
		// Reached only when there are no triangles at all.
		return 0;
	}

	private static Point3 getPoint3(PositionObj pos, SubDeviceId xId, SubDeviceId yId, SubDeviceId zId) {
		if (pos == null)
			return null;
		Number y = pos.getNumberValue(yId);
		Number x = pos.getNumberValue(xId);
		Number z = pos.getNumberValue(zId);
		if (x == null || y == null || z == null)
			return null;
		return new Point3(x.doubleValue(), y.doubleValue(), z.doubleValue());
	}

	/**
	 * 
	 * Linear plane interpolation for the given point and 3 points of the plane
	 * 
	 * @param x  the "x" position of the wanted z
	 * @param y  the "y" position of the wanted z
	 * @param p1 the first plane point
	 * @param p2 the second plane point
	 * @param p3 the third plane point
	 * @return The z for the given point in the given plane
	 */
	public static double linearPlaneInterpolation(double x, double y, Point3 p1, Point3 p2, Point3 p3) {
		if (p1 == null || p2 == null || p3 == null)
			return Double.NaN;
		double a1 = p2.getX() - p1.getX();
		double b1 = p2.getY() - p1.getY();
		double c1 = p2.getZ() - p1.getZ();
		double a2 = p3.getX() - p1.getX();
		double b2 = p3.getY() - p1.getY();
		double c2 = p3.getZ() - p1.getZ();
		// The cross product of the two edge vectors gives the plane normal (a, b, c), and d puts
		// p1 on the plane a·x + b·y + c·z + d = 0.
		double a = b1 * c2 - b2 * c1;
		double b = a2 * c1 - a1 * c2;
		double c = a1 * b2 - b1 * a2;
		double d = (-a * p1.getX() - b * p1.getY() - c * p1.getZ());
		// Solving that plane for z gives z = a·x + b·y + d once a, b and d are divided by -c; for
		// p1 (0,0,0), p2 (1,0,1), p3 (0,1,2) this yields z = x + 2y. If the three points are
		// collinear in xy, c is zero and the result is not finite.
		a = -a / c;
		b = -b / c;
		d = -d / c;
		return a * x + b * y + d;
	}

	@Override
	public String toString() {
		return "Linear";
	}

	@Override
	public FocusMapInterpolator clone() {
		return new TriangulationInterpolator();
	}

}
