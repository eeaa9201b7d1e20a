package basicElement.gaussian;

import org.apache.commons.math3.fitting.leastsquares.LeastSquaresBuilder;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresOptimizer;
import org.apache.commons.math3.fitting.leastsquares.LeastSquaresProblem;
import org.apache.commons.math3.fitting.leastsquares.LevenbergMarquardtOptimizer;

/**
 * Least squares fit of a 2D Gaussian with offset on an image laid out row by row. Parameters, in
 * order: amplitude, x centre, y centre, x sigma, y sigma, offset (see TwoDGaussianFunction2).
 */
public class TwoDGaussProblem {

	private final double[] data;
	private final double[] start;
	private final int width;
	private final int maxEvaluations;
	private final int maxIterations;

	/**
	 * @param data   pixel values, row after row
	 * @param start  first guess of the six parameters
	 * @param width  image width, in pixels
	 * @param limits maximum number of evaluations, then maximum number of iterations
	 */
	public TwoDGaussProblem(double[] data, double[] start, int width, int[] limits) {
		this.data = data;
		this.start = start;
		this.width = width;
		// limits needs at least two entries.
		this.maxEvaluations = limits[0];
		this.maxIterations = limits[1];
	}

	/**
	 * Runs a Levenberg-Marquardt fit. Throws commons-math's TooManyEvaluationsException or
	 * TooManyIterationsException when the limits are reached first.
	 */
	public LeastSquaresOptimizer.Optimum fit2dGauss() {
		TwoDGaussianFunction2 function = new TwoDGaussianFunction2(width, data.length);
		// lazyEvaluation(false): the model values and the Jacobian are computed together at each
		// evaluation.
		LeastSquaresProblem problem = new LeastSquaresBuilder()
				.start(start)
				.model(function.retMVF(), function.retMMF())
				.target(data)
				.lazyEvaluation(false)
				.maxEvaluations(maxEvaluations)
				.maxIterations(maxIterations)
				.build();
		return new LevenbergMarquardtOptimizer().optimize(problem);
	}

	/**
	 * A first guess for the fit: amplitude = maximum - minimum, centre = the brightest pixel,
	 * sigmas from the half maximum width of the row and column through it, offset = minimum.
	 */
	public static double[] getApproxNewStart(int width, int height, double[] pixels) {
		int maxIndex = 0;
		double min = Double.POSITIVE_INFINITY;
		for (int i = 0; i < width * height; i++) {
			// Strict >: among equal maxima, the first in row order wins.
			if (pixels[i] > pixels[maxIndex]) {
				maxIndex = i;
			}
			min = Math.min(min, pixels[i]);
		}
		// Row after row: with width 100, index 250 is x 50, y 2.
		int xMax = maxIndex % width;
		int yMax = maxIndex / width;
		double amplitude = pixels[maxIndex] - min;
		double halfMax = min + amplitude / 2;

		int xCount = 0;
		for (int x = 0; x < width; x++) {
			// Pixels at or above half maximum along the row through the peak approximate the FWHM
			// in pixels.
			if (pixels[yMax * width + x] >= halfMax) {
				xCount++;
			}
		}
		int yCount = 0;
		for (int y = 0; y < height; y++) {
			if (pixels[y * width + xMax] >= halfMax) {
				yCount++;
			}
		}
		// FWHM = 2 sqrt(2 ln 2) sigma
		double fwhmToSigma = 2 * Math.sqrt(2 * Math.log(2));
		// fwhmToSigma is about 2.355, so 7 pixels give a sigma of 2.97; sigmas never go below 1.
		return new double[] { amplitude, xMax, yMax, Math.max(1, xCount / fwhmToSigma), Math.max(1, yCount / fwhmToSigma), min };
	}
}
