/*
 * Returns the value of the sample closest to the target in the xy plane, found by one linear scan
 * over the points the single-pass base supplies. It holds no state of its own, so clone simply
 * builds a new instance.
 */
package basicElement.focusMap;

import java.util.Collection;

public class NearestNeighborInterpolator extends SinglePassFocusMapInterpolator {

	@Override
	public double interpolateImpl(double xTarget, double yTarget, Collection<Point3> points) {
		double minDist = Double.MAX_VALUE;
		Point3 bestPoint = null;
		for (Point3 p : points) {
			double dist = squareDist(p.getX(), p.getY(), xTarget, yTarget);
			// The strict comparison keeps the first of equally close points, and NaN distances
			// from incomplete points never pass it, so those points are ignored.
			if (dist < minDist) {
				minDist = dist;
				bestPoint = p;
			}
		}
		if (bestPoint != null)
			return bestPoint.getZ();
		// Reached only when there are no points or every point is incomplete.
		return Double.NaN;
	}

	static double squareDist(double x1, double y1, double x2, double y2) {
		return (x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2);
	}

	@Override
	protected FocusMapType getType() {
		return FocusMapType.NEAREST_NEIGHBOR;
	}

	@Override
	public String toString() {
		return "NearestNeighbor";
	}

	@Override
	public FocusMapInterpolator clone() {
		return new NearestNeighborInterpolator();
	}

}
