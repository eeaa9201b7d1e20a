/*
 * Holds the two endpoints of a 2D segment in final fields.
 */
package basicElement.focusMap.triangulation;

public class Edge2D {
	public final Vector2D a;
	public final Vector2D b;

	public Edge2D(Vector2D a_, Vector2D b_) {
		this.a = a_;
		this.b = b_;
	}
}
