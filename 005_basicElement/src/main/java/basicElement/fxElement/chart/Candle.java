/*
 * Draws one candlestick around the group's origin, which stands for the average. It has a vertical
 * min-to-max line, short horizontal ticks at min and max, a standard-deviation box and an average
 * line left at y 0. Values are placed relative to the average.
 */
package basicElement.fxElement.chart;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.layout.Region;
import javafx.scene.shape.Line;

public class Candle extends Group {

	private Line minMaxLine = new Line();
	private Line minLine = new Line();
	private Line maxLine = new Line();
	private Line averageLine = new Line();
	private Region error = new Region();

	private static final int DEFAULT_WIDTH = 10;
	private int width;

	public Candle() {
		getStyleClass().add("candle");
		// Turned off so the Group does not resize the error region to its preferred size and undo
		// the resizeRelocate in update.
		setAutoSizeChildren(false);
		getChildren().addAll(minLine, maxLine, minMaxLine, error, averageLine);
		setWidth(DEFAULT_WIDTH);
		error.getStyleClass().add("errorBar");
	}

	/**
	 * Offsets are taken from y. For example, y=10, min=4 and max=18 put the ticks at -6 and 8. A
	 * NaN y or bound puts that end at 0.
	 */
	public void update(double y, double standardDeviation, double min, double max) {
		double newMinY = 0;
		if (!Double.isNaN(y) && !Double.isNaN(min)) {
			newMinY = min - y;
		}
		minMaxLine.setStartY(newMinY);
		minLine.setStartY(newMinY);
		minLine.setEndY(newMinY);

		double newMaxY = 0;
		if (!Double.isNaN(y) && !Double.isNaN(max))
			newMaxY = max - y;

		minMaxLine.setEndY(newMaxY);
		maxLine.setStartY(newMaxY);
		maxLine.setEndY(newMaxY);

		// The box is centred on the origin. A standard deviation of 6 with width 10 spans x from
		// -5 to 5 and y from -3 to 3.
		if (!Double.isNaN(standardDeviation))
			error.resizeRelocate(-width / 2., -standardDeviation / 2., width, standardDeviation);
		else
			error.resizeRelocate(-width / 2., 0, width, 0);
	}

	public void setWidth(int width) {
		this.width = width;
		// Floating-point halving keeps odd widths centred, so a width of 5 spans -2.5 to 2.5.
		double halfWidth = width / 2.;
		minLine.setStartX(-halfWidth);
		minLine.setEndX(+halfWidth);
		maxLine.setStartX(-halfWidth);
		maxLine.setEndX(halfWidth);
		averageLine.setStartX(-halfWidth);
		averageLine.setEndX(+halfWidth);
		error.setPrefWidth(width);
	}

	public void clear() {
		minMaxLine = null;
		minLine = null;
		maxLine = null;
		averageLine = null;
		error = null;
		getChildren().clear();
	}

}
