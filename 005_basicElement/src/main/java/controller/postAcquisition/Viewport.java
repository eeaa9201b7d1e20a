package controller.postAcquisition;

import utils.RectangleDouble;

/**
 * The visible part of an image, in fractions of the image size: (0, 0, 1, 1) shows the whole
 * image, (0.25, 0, 0.5, 1) the middle half of its width.
 */
public class Viewport extends RectangleDouble {

	public Viewport(double x, double y, double width, double height) {
		super(x, y, width, height);
	}

	@Override
	public int hashCode() {
		int result = Double.hashCode(getX());
		result = 31 * result + Double.hashCode(getY());
		result = 31 * result + Double.hashCode(getWidth());
		return 31 * result + Double.hashCode(getHeight());
	}

	/**
	 * Compares the four values exactly, so a viewport that moved by any amount is different.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Viewport))
			return false;
		Viewport other = (Viewport) obj;
		return Double.compare(getX(), other.getX()) == 0 && Double.compare(getY(), other.getY()) == 0
				&& Double.compare(getWidth(), other.getWidth()) == 0 && Double.compare(getHeight(), other.getHeight()) == 0;
	}
}
