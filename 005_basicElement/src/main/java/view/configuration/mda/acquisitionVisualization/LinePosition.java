package view.configuration.mda.acquisitionVisualization;

/**
 * Position data attached to a dimension line. Layout, hover and label placement read it back
 * through getUserData.
 */
public class LinePosition implements XAndY{
	int xStart;
	int xEnd;
	int y;

	public LinePosition(int xStart, int xEnd, int y) {
		this.xStart = xStart;
		this.xEnd = xEnd;
		this.y = y;
	}

	@Override
	public String toString() {
		return "LinePosition [xStart=" + xStart + ", xEnd=" + xEnd + ", y=" + y + "]";
	}

	/**
	 * 
	 * @return the center abscissa of the line
	 */
	@Override
	public double getX() {
		// The cast keeps the sum in double, so (1 + 2) / 2 gives 1.5 instead of 1.
		return ((double) xStart + xEnd) / 2.0;
	}

	/**
	 * 
	 * @return the y of the line
	 */
	@Override
	public double getY() {
		return y;
	}
}
