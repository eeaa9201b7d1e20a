package basicElement.roi;

import com.galrolia.utils.math.PointDouble;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the pixels inside a polygon by scan lines with the even-odd rule. A pixel (x, y) is taken
 * when the point (x, y) is inside, or on a left or top border: right and bottom borders are left
 * out, so two polygons sharing an edge share no pixel and a 10 x 10 square gives 100 pixels.
 */
public class PolygonFiller {

	private final List<PointDouble> vertices;

	/**
	 * The polygon is closed implicitly, from the last vertex back to the first.
	 */
	public PolygonFiller(List<PointDouble> vertices) {
		// The list is copied, so later changes to the caller's list do not reach the filler.
		this.vertices = new ArrayList<>(vertices);
	}

	/**
	 * Pixels row by row, from the top row, each row from left to right. Fewer than three
	 * vertices give an empty list.
	 */
	public List<PointInt> getMask() {
		List<PointInt> mask = new ArrayList<>();
		int n = vertices.size();
		if (n < 3) {
			return mask;
		}
		double minY = Double.POSITIVE_INFINITY;
		double maxY = Double.NEGATIVE_INFINITY;
		for (PointDouble vertex : vertices) {
			minY = Math.min(minY, vertex.getY());
			maxY = Math.max(maxY, vertex.getY());
		}
		// Each edge crosses a row at most once, so n slots are enough.
		double[] crossings = new double[n];
		for (int y = (int) Math.ceil(minY); y <= (int) Math.floor(maxY); y++) {
			int count = 0;
			for (int i = 0; i < n; i++) {
				PointDouble p1 = vertices.get(i);
				PointDouble p2 = vertices.get((i + 1) % n);
				double yLow = Math.min(p1.getY(), p2.getY());
				double yHigh = Math.max(p1.getY(), p2.getY());
				// The half-open range skips horizontal edges, which avoids dividing by zero. A
				// shared vertex counts for one edge when the edges continue past it, and for both
				// or neither at a peak, which keeps the count even. The row at maxY gets no
				// crossing, which leaves the bottom border out.
				if (y >= yLow && y < yHigh) {
					crossings[count++] = p1.getX() + (y - p1.getY()) * (p2.getX() - p1.getX()) / (p2.getY() - p1.getY());
				}
			}
			Arrays.sort(crossings, 0, count);
			for (int i = 0; i + 1 < count; i += 2) {
				// The left crossing is taken when it is a whole number and the right one is left
				// out. For example, crossings 2.5 and 7 give x = 3 to 6.
				for (int x = (int) Math.ceil(crossings[i]); x < crossings[i + 1]; x++) {
					mask.add(new PointInt(x, y));
				}
			}
		}
		return mask;
	}
}
