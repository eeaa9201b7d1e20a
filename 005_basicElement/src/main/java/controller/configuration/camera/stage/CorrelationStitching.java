/*
 * Finds the translation between two images by brute-force search for the overlap offset with the
 * highest correlation score. The two-argument entry point either searches directly or, for large
 * images, searches 4x-downscaled copies first and then refines a small window around that offset
 * at full size. The six-argument search runs one background task per candidate row, each task
 * keeping its best column, and a latch makes the caller wait until every row has reported before
 * the best point overall is picked.
 */
package controller.configuration.camera.stage;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.roi.PointInt;
import basicElement.stitching.ImageToStitch;
import basicElement.stitching.ImageToStitchBase;
import basicElement.stitching.Position;

import ij.ImagePlus;

import java.util.concurrent.CountDownLatch;

import utils.BackgroundExecutor;

public class CorrelationStitching {
    private static final int RATIO         = 4;
    private static final int DIM_THRESHOLD = 256;

    public static final PointInt getOffsetByCorrelation(final ImageData img1, final ImageData img2) {
        // Threshold is on pixel count: a 256x256 image (65536 pixels) is searched directly, while
        // 257x256 goes coarse-to-fine. A 1024x1024 image becomes a 256x256 mini, is searched
        // there, and a mini offset of (10, -3) is refined around (40, -12) with radius 4.
        if ((img1.getWidth() * img1.getHeight()) > (DIM_THRESHOLD * DIM_THRESHOLD)) {
            // Coarse search on downscaled images, then refine around the scaled-up offset
            final ImageData mini1 = img1.createMini(img1.getWidth() / RATIO, img1.getHeight() / RATIO);
            final ImageData mini2 = img2.createMini(img2.getWidth() / RATIO, img2.getHeight() / RATIO);
            final PointInt offsetMini = getOffsetByCorrelation(mini1, mini2);
            return getOffsetByCorrelation(img1, img2, offsetMini.getX() * RATIO, offsetMini.getY() * RATIO, RATIO, RATIO);
        } else {
            // The direct search covers 80% of each dimension in both directions, so a 200x100
            // image tries x in [-160, 160) and y in [-80, 80], which is 161 row tasks.
            final double maximalOffsetRatio = 0.8;
            final int xOffsetMax = (int) (img1.getWidth() * maximalOffsetRatio);
            final int yOffsetMax = (int) (img1.getHeight() * maximalOffsetRatio);
            return getOffsetByCorrelation(img1, img2, 0, 0, xOffsetMax, yOffsetMax);
        }
    }

    /**
     * A candidate offset paired with its correlation score, which lets row results and the final
     * answer be compared by score. toString prints it as "(x, y; correlation=c)".
     */
    public static final class XYCorrelationPoint extends PointInt {
        private static final long serialVersionUID = -7809424274020550924L;
        private double            correlation;

        public XYCorrelationPoint(final int x, final int y, final double correlation) {
            super(x, y);
            this.correlation = correlation;
        }

        public double getCorrelation() {
            return this.correlation;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder();
            sb.append("(");
            sb.append(this.x);
            sb.append(", ");
            sb.append(this.y);
            sb.append("; correlation=");
            sb.append(this.correlation);
            sb.append(")");

            return sb.toString();
        }
    }

    public static PointInt getOffsetByCorrelation(final ImageData img1, final ImageData img2,
            final int xCenter, final int yCenter, final int xRadius, final int yRadius) {
        // Rows run from yCenter-yRadius to yCenter+yRadius inclusive, while columns stop one short
        // of xCenter+xRadius.
        final int yMin = yCenter - yRadius;
        final int yMax = yCenter + yRadius + 1;

        final CountDownLatch count = new CountDownLatch(yMax - yMin);

        // Each task writes only its own slot (yLoc - yMin), so results are collected without
        // locking.
        final XYCorrelationPoint tmpRes[] = new XYCorrelationPoint[yMax - yMin];

        for (int y = yMin; y < yMax; y++) {
            final int yLoc = y;
            BackgroundExecutor.getImageProcessingExecutor().execute(() -> {
                int bestXLine = 0, bestYLine = 0;
                double bestCorrelationLine = Double.NaN;
                for (int x = xCenter - xRadius; x < xCenter + xRadius; x++) {
                    // Overlap size comes from img1's dimensions minus the shift. A positive shift
                    // crops img1 from that side, and a negative shift crops img2 from the other
                    // side.
                    final int corrWidth = img1.getWidth() - Math.abs(x);
                    final int corrHeight = img1.getHeight() - Math.abs(yLoc);

                    int offsetX1 = 0, offsetY1 = 0, offsetX2 = 0, offsetY2 = 0;
                    if (x > 0)
                        offsetX1 = x;
                    else
                        offsetX2 = -x;
                    if (yLoc > 0)
                        offsetY1 = yLoc;
                    else
                        offsetY2 = -yLoc;

                    final double correlation = ImageToStitchBase.computeCorrelation(img1, offsetX1, offsetY1, img2,
                            offsetX2, offsetY2, corrWidth, corrHeight);
                    // The NaN start lets the first column always win. After that only a strictly
                    // larger score replaces it, so on a tie the smaller x is kept.
                    if (Double.isNaN(bestCorrelationLine) || (correlation > bestCorrelationLine)) {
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
            // Blocks until every row task has counted down, since tmpRes is only complete after
            // that.
            count.await();
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }

        // The same NaN-seeded, strictly-greater rule applies across rows, so on a tie the row with
        // the lower y is kept.
        XYCorrelationPoint bestPoint = new XYCorrelationPoint(0, 0, Double.NaN);
        for (final XYCorrelationPoint xyCorr : tmpRes)
            if (Double.isNaN(bestPoint.correlation) || (xyCorr.correlation > bestPoint.correlation))
                bestPoint = xyCorr;

        return bestPoint;
    }

    /**
     * Loads two TIFF images through ImageJ and prints the offset from ImageToStitch, set to 50
     * peaks, next to the correlation-based offset for comparison.
     */
    public static void main(final String[] args) {
        final ImagePlus ip1 = new ImagePlus("C:\\Users\\DevUser\\Desktop\\toDelete\\mosaicCalibCenter.tif");
        final ImagePlus ip2 = new ImagePlus("C:\\Users\\DevUser\\Desktop\\toDelete\\mosaicCalibRight10.tif");
        final ImageData img1 = ImageData.createImageData(ip1.getProcessor());
        final ImageData img2 = ImageData.createImageData(ip2.getProcessor());

        final MdaImage mdaImg1 = new MdaImageImpl(img1);
        final MdaImage mdaImg2 = new MdaImageImpl(img2);

        final ImageToStitch imageToStitch = new ImageToStitch(mdaImg1, mdaImg2, 1.0, Position.UNKNOWN);
        imageToStitch.setNumberOfPeak(50);
        System.out.println("Stitching");
        System.out.println("\t" + imageToStitch.getRelativeOffset());
        System.out.println("Correlation");
        System.out.println("\t" + CorrelationStitching.getOffsetByCorrelation(img1, img2));

    }
}
