package view.configuration.mda.acquisitionVisualization;

/**
 * Position data attached to the circle drawn for a dimension range of a single index.
 */
public class CirclePosition implements XAndY {
	/**
	 * Held as int; getX and getY widen to double for XAndY.
	 */
	int x;
	int y;

	public CirclePosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}
}
