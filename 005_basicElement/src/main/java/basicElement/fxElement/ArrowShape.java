/*
 * Draws an arrow as a Path that is rebuilt from scratch whenever one of its four endpoint
 * coordinates changes. Each setter writes a property whose listener calls redraw, so setting all
 * four rebuilds the path up to four times, briefly drawing shapes that mix old and new values.
 */
package basicElement.fxElement;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

/**
 * A line from start to end with an open arrow head at the end. The head keeps its size whatever
 * the length; a zero-length arrow draws nothing.
 */
public class ArrowShape extends Path {

	private static final double HEAD_LENGTH = 8;
	private static final double HEAD_HALF_ANGLE = Math.toRadians(25);

	private final DoubleProperty startX = new SimpleDoubleProperty();
	private final DoubleProperty startY = new SimpleDoubleProperty();
	private final DoubleProperty endX = new SimpleDoubleProperty();
	private final DoubleProperty endY = new SimpleDoubleProperty();

	public ArrowShape() {
		startX.addListener(obs -> redraw());
		startY.addListener(obs -> redraw());
		endX.addListener(obs -> redraw());
		endY.addListener(obs -> redraw());
	}

	public void setStartX(double value) {
		startX.set(value);
	}

	public void setStartY(double value) {
		startY.set(value);
	}

	public void setEndX(double value) {
		endX.set(value);
	}

	public void setEndY(double value) {
		endY.set(value);
	}

	private void redraw() {
		// Clearing first stops old segments from piling up, and it leaves an empty path for a
		// zero-length arrow.
		getElements().clear();
		double dx = endX.get() - startX.get();
		double dy = endY.get() - startY.get();
		if (dx == 0 && dy == 0)
			return;
		// atan2 gives the direction from start to end; each head stroke runs back from the end at
		// that angle plus or minus 25 degrees.
		double angle = Math.atan2(dy, dx);
		getElements().addAll(new MoveTo(startX.get(), startY.get()), new LineTo(endX.get(), endY.get()));
		for (double side : new double[] { -HEAD_HALF_ANGLE, HEAD_HALF_ANGLE }) {
			getElements().addAll(new MoveTo(endX.get(), endY.get()),
					new LineTo(endX.get() - HEAD_LENGTH * Math.cos(angle + side), endY.get() - HEAD_LENGTH * Math.sin(angle + side)));
		}
	}
}
