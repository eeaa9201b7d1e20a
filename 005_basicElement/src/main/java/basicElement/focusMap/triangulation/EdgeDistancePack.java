package basicElement.focusMap.triangulation;

/**
 * An edge together with the distance from a point to it.
 */
public class EdgeDistancePack {
	public final Edge2D edge;
	/**
	 * Distance to the segment, not to its supporting line, when made by
	 * Triangle2D.findNearestEdge.
	 */
	public final double distance;

	public EdgeDistancePack(Edge2D edge, double distance) {
		this.edge = edge;
		this.distance = distance;
	}
}
