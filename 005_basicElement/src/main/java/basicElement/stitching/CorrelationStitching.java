/*
 * Estimates the shift between two images by scoring candidate offsets with
 * ImageToStitchBase.computeCorrelation and keeping the best one. Large images are first shrunk by
 * RATIO and solved recursively, then the scaled-up coarse offset is refined in a small full-size
 * window. The window search spreads its rows over the image-processing executor, waits on a latch,
 * then merges the per-row winners.
 */
package basicElement.stitching;

import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.roi.PointInt;

import java.util.concurrent.CountDownLatch;

import utils.BackgroundExecutor;

public class CorrelationStitching {

	private static final int RATIO = 4;
	/**
	 * Above 256*256 = 65,536 pixels an image takes the downscaled path.
	 */
	private static final int DIM_THRESHOLD = 16*RATIO*RATIO;
	
	/** Retrieve the offset between img1 and img2 using correlation. */
	public static final PointInt getOffsetByCorrelation(final ImageData img1, final ImageData img2) {
		// E.g. 1024x1024 gives 256x256 minis, which are not above the limit, so they are searched
		// exhaustively; a coarse (25, -10) then becomes centre (100, -40) with radius RATIO, i.e.
		// rows -44..-36 and columns 96..103.
		if (img1.getWidth()*img1.getHeight() > DIM_THRESHOLD*DIM_THRESHOLD) {
			final ImageData mini1 = img1.createMini(img1.getWidth()/RATIO, img1.getHeight()/RATIO);
			final ImageData mini2 = img2.createMini(img2.getWidth()/RATIO, img2.getHeight()/RATIO);
			final PointInt offsetMini = 
				getOffsetByCorrelation(mini1, mini2);
			return getOffsetByCorrelation(img1, img2,
										  offsetMini.getX()*RATIO, offsetMini.getY()*RATIO,
										  RATIO, RATIO);
		}
		// With no coarse estimate, shifts up to 80% of img1's size around zero are tried.
		final double maximalOffsetRatio = 0.8;
		final int xOffsetMax = (int) (img1.getWidth() * maximalOffsetRatio);
		final int yOffsetMax = (int) (img1.getHeight() * maximalOffsetRatio);
		return getOffsetByCorrelation(img1, img2, 0, 0, xOffsetMax, yOffsetMax);
	}
	
	/**
	 * Point with correlation value
	 */
	public final static class XYCorrelationPoint extends PointInt {
		private static final long serialVersionUID = -7809424274020550924L;
		private double correlation;
		
		/**
		 * Constructor
		 * @param x
		 * @param y
		 * @param correlation
		 */
		public XYCorrelationPoint(final int x, final int y, final double correlation) {
			super(x, y);
			this.correlation = correlation;
		}
		
		public double getCorrelation() {
			return correlation;
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append("(");
			builder.append(x);
			builder.append(", ");
			builder.append(y);
			builder.append("; correlation=");
			builder.append(correlation);
			builder.append(")");
	        return builder.toString();
		}
	}

	/** Retrieve the offset between img1 and img2 using correlation. */
	public static PointInt getOffsetByCorrelation(final ImageData img1, final ImageData img2,
									   final int xCenter, final int yCenter,
									   final int xRadius, final int yRadius) {
		final int yMin = yCenter - yRadius;
		final int yMax = yCenter + yRadius + 1;
		// There are 2*yRadius+1 rows, one task each; the latch opens once every task has stored
		// its row winner.
		final CountDownLatch count = new CountDownLatch(yMax - yMin);
		// Each task writes only slot yLoc - yMin, so rows never share a cell.
		final XYCorrelationPoint[] tmpRes = new XYCorrelationPoint[yMax - yMin];
		for (int y = yMin; y < yMax; y++) {
			final int yLoc = y;
			BackgroundExecutor.getImageProcessingExecutor().execute(() -> {
				int bestXLine = 0;
				int bestYLine = 0;
				double bestCorrelationLine = Double.NaN;
				for (int x = xCenter - xRadius; x < xCenter + xRadius; x++) {
					final int corrWidth = img1.getWidth() - Math.abs(x);
					final int corrHeight = img1.getHeight() - Math.abs(yLoc);
					int offsetX1 = 0;
					int offsetY1 = 0;
					int offsetX2 = 0;
					int offsetY2 = 0;
					// Positive shifts start the window inside img1, negative ones inside img2:
					// with width 100 and x = 10, img1 columns 10..99 meet img2 columns 0..89.
					if (x > 0) {
						offsetX1 = x;
					} else {
						offsetX2 = -x;
					}
					if (yLoc > 0) {
						offsetY1 = yLoc;
					} else {
						offsetY2 = -yLoc;
					}
					final double correlation = 
						ImageToStitchBase.computeCorrelation(img1, offsetX1, offsetY1,
															 img2, offsetX2, offsetY2,
															 corrWidth, corrHeight);
					// The first candidate always wins; after that only a strictly higher score
					// replaces it, so ties keep the smaller x.
					if (Double.isNaN(bestCorrelationLine) || correlation > bestCorrelationLine) {
						bestXLine = x;
						bestYLine = yLoc;
						bestCorrelationLine = correlation;
					}
				}
				tmpRes[yLoc - yMin] = new XYCorrelationPoint(bestXLine, bestYLine, bestCorrelationLine);
				count.countDown();
			});
		}
		try {
			count.await();
		} catch (final InterruptedException e) {
			e.printStackTrace();
		}
		
		XYCorrelationPoint bestPoint = new XYCorrelationPoint(0, 0, Double.NaN);
		for (final XYCorrelationPoint xyCorr : tmpRes) {
			// Ties across rows likewise keep the smaller y.
			if (Double.isNaN(bestPoint.getCorrelation()) || xyCorr.getCorrelation() > bestPoint.getCorrelation()) {
				bestPoint = xyCorr;
			}
		}
		return bestPoint;
	}
}
