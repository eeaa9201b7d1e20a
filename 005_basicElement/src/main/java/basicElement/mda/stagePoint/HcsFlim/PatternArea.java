package basicElement.mda.stagePoint.HcsFlim;

/**
 * This interface represents a pattern area, which is a 2D area that can be
 * mosaic or used for pattern calibration.
 *
 */
public interface PatternArea {
	/**
	 * True only when the whole camera field lies strictly inside the area's bounding box; a field
	 * touching an edge is rejected. Wells without their own override use this rectangle test.
	 */
	public default boolean isValid(double x, double y, double cameraWidth, double cameraHeight) {
		double xMin = getCenterX() - getWidth() / 2d;
		double xMax = getCenterX() + getWidth() / 2d;
		double yMin = getCenterY() - getHeight() / 2d;
		double yMax = getCenterY() + getHeight() / 2d;

		return x + cameraWidth / 2d < xMax 
				&& x - cameraWidth / 2d > xMin 
				&& y + cameraHeight / 2d < yMax
				&& y - cameraHeight / 2d > yMin;
	}
	
	public double getWidth();
	
	public double getHeight();
	
	public double getCenterX();
	
	public double getCenterY();

	public PatternAreaType getPatternType();
}
