/*
 * Fits a 2D Gaussian to a synthetic spot centred at (17.3, 12.6) on a 40 by 30 image and checks
 * both the start guess and the fitted centre.
 */
package basicElement.gaussian;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TwoDGaussProblemTest {

	@Test
	void fitFindsTheCentreOfASyntheticSpot() {
		int width = 40;
		int height = 30;
		double[] pixels = new double[width * height];
		for (int i = 0; i < pixels.length; i++) {
			double dx = i % width - 17.3;
			// The flat index is row-major, so i / width is the row and i % width the column.
			double dy = i / width - 12.6;
			pixels[i] = 100 + 1000 * Math.exp(-(dx * dx) / (2 * 2.5 * 2.5) - (dy * dy) / (2 * 3.5 * 3.5));
		}

		double[] start = TwoDGaussProblem.getApproxNewStart(width, height, pixels);
		// Indexes 1 and 2 hold the centre x and y, and the start lands on the whole pixels nearest
		// the true centre.
		assertEquals(17, start[1]);
		assertEquals(13, start[2]);

		double[] fit = new TwoDGaussProblem(pixels, start, width, new int[] { 300, 30 }).fit2dGauss().getPoint().toArray();
		assertEquals(17.3, fit[1], 1e-3);
		assertEquals(12.6, fit[2], 1e-3);
	}
}
