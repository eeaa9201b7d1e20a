/*
 * Computes pixel-value statistics: min, max, mean, population standard deviation and histograms
 * for an acquired image, finite-only means, point maxima, standard deviation of buffered images, a
 * focus score from a central crop, and the share of pixels that stand out from a background level
 * or across a stack. Every method is static and the private constructor blocks instances. Each
 * call keeps its own accumulators; the only field is the crop fraction constant. The two imageStat
 * families apply the same threshold filter and histogram binning and differ only in how values are
 * iterated. The stack ratio hands one row per task to an executor and waits on a latch before
 * reading the shared counter.
 */
package basicElement.imageTreatment;

import basicElement.fxElement.chart.BasicStat;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.roi.PointInt;

import it.unimi.dsi.fastutil.doubles.DoubleIterable;
import it.unimi.dsi.fastutil.doubles.DoubleIterator;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.math3.stat.descriptive.moment.Mean;
import org.apache.commons.math3.stat.descriptive.rank.Max;
import org.apache.commons.math3.stat.descriptive.rank.Min;

import utils.Statistics;

public class ImageStatistic {
    private ImageStatistic() {
    }

    /**
     * With the widest finite bounds every finite value passes, while NaN and both infinities fail
     * the threshold comparisons and are skipped.
     */
    public static BasicStat imageStat(MdaImage image, DoubleIterable data){
        return imageStat(image, data, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    /**
     * Single pass over data: values inside the inclusive range update min, max, sum and sum of
     * squares, and for integer images also both histograms. Standard deviation is the population
     * form sqrt(E[x²] − mean²); values 2 and 4 give mean 3 and squareSum/n 10, so sqrt(10 − 9) =
     * 1.
     */
    public static BasicStat imageStat(MdaImage image, DoubleIterable data, double thresholdMin, double thresholdMax){
        double sum = 0;
        double squareSum = 0;
        double max = Double.NaN;
        double min = Double.NaN;
        long totalPixel = 0;
        // Shift that folds the full bit depth into 256 bins: for 16-bit data adjust is 8, so value
        // 4660 lands in bin 4660 >> 8 = 18.
        int adjust = image.getBitDepth() - 8;
        int[] histo256 = new int[256];
        // One bin per integer level, 2^bitDepth entries, e.g. 4096 for a 12-bit image.
        int[] histo = new int[1 << image.getBitDepth()];
        // Float images get no histogram counts, so both arrays come back all zeros for them.
        boolean isFloatImage = false;
        // Any exception, including one from reading the tags, is printed and the result is built
        // from values accumulated before it; if it comes before the first value, min and max stay
        // NaN and mean and deviation are 0.
        try{
            isFloatImage = MMTags.isGRAY32Float(image.getTags()) || MMTags.isGRAY64Float(image.getTags());
            DoubleIterator ite = data.iterator();
            while (ite.hasNext()) {
                double valueDouble = ite.nextDouble();
                if (thresholdMin <= valueDouble && thresholdMax >= valueDouble) {
                    // min and max start as NaN, so the first accepted value replaces them and
                    // later ones go through Math.max and Math.min.
                    if(!Double.isFinite(max)){
                        max = valueDouble;
                    }else{
                        max = Math.max(max, valueDouble);
                    }
                    if(!Double.isFinite(min)){
                        min = valueDouble;
                    }else{
                        min = Math.min(min, valueDouble);
                    }
                    sum += valueDouble;
                    squareSum += valueDouble * valueDouble;
                    totalPixel += 1;
                    if (!isFloatImage) {
                        // Truncation toward zero; negative values give a negative index and are
                        // left out of both histograms.
                        int valueInt = (int) valueDouble;
                        // Values at or above 2^bitDepth are left out of the full histogram instead
                        // of indexing past its end.
                        if (valueInt >= 0 && valueInt < histo.length)
                            histo[valueInt]++;
                        if (valueInt >= 0 && valueInt >> adjust < histo256.length)
                            histo256[valueInt >> adjust]++;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        double average, standardDev;
        // With no accepted values, mean and deviation are reported as 0 rather than computed as
        // 0/0.
        if(totalPixel == 0){
            average = 0;
            standardDev = 0;
        }else{
            average = sum / totalPixel;
            standardDev = Math.sqrt((squareSum / totalPixel) - average * average);
        }
        // A min exactly equal to Double.MAX_VALUE is reported as NaN; max is passed as found, so
        // it is NaN when nothing passed the thresholds.
        return new BasicStat(image, min == Double.MAX_VALUE ? Double.NaN : min, max, average, standardDev, histo, histo256);
    }
    public static BasicStat imageStat(MdaImage image, Iterable<Number> data){
        return imageStat(image, data, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    /**
     * Same algorithm as the DoubleIterable overload, reading each element through
     * Number.doubleValue; a null element throws inside the try and ends the pass early with the
     * partial sums.
     */
    public static BasicStat imageStat(MdaImage image, Iterable<Number> data, double thresholdMin, double thresholdMax){
        double sum = 0;
        double squareSum = 0;
        double max = Double.NaN;
        double min = Double.NaN;
        long totalPixel = 0;
        int adjust = image.getBitDepth() - 8;
        int[] histo256 = new int[256];
        int[] histo = new int[1 << image.getBitDepth()];
        boolean isFloatImage = false;
        try{
            isFloatImage = MMTags.isGRAY32Float(image.getTags()) || MMTags.isGRAY64Float(image.getTags());
            for (Number value : data) {
                double valueDouble = value.doubleValue();
                if (thresholdMin <= valueDouble && thresholdMax >= valueDouble) {
                    if(!Double.isFinite(max)){
                        max = valueDouble;
                    }else{
                        max = Math.max(max, valueDouble);
                    }
                    if(!Double.isFinite(min)){
                        min = valueDouble;
                    }else{
                        min = Math.min(min, valueDouble);
                    }
                    sum += valueDouble;
                    squareSum += valueDouble * valueDouble;
                    totalPixel += 1;
                    if (!isFloatImage) {
                        int valueInt = (int) valueDouble;
                        if (valueInt >= 0 && valueInt < histo.length)
                            histo[valueInt]++;
                        if (valueInt >= 0 && valueInt >> adjust < histo256.length)
                            histo256[valueInt >> adjust]++;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        double average, standardDev;
        if(totalPixel == 0){
            average = 0;
            standardDev = 0;
        }else{
            average = sum / totalPixel;
            standardDev = Math.sqrt((squareSum / totalPixel) - average * average);
        }
        return new BasicStat(image, min == Double.MAX_VALUE ? Double.NaN : min, max, average, standardDev, histo, histo256);
    }

    /**
     * Mean of finite values only: NaN and infinities are dropped from both sum and count, so 1,
     * NaN, 3 gives 2, and no finite value gives 0.
     */
    public static double imageMean(Iterable<Number> data){
        double tmp = 0;
        long totalPixel = 0;
        for(Number val : data){
            double doubleValue = val.doubleValue();
            if(Double.isFinite(doubleValue)) {
                tmp += doubleValue;
                totalPixel++;
            }
        }
        return totalPixel == 0 ? 0 : tmp / totalPixel;
    }

    /**
     * Largest integer value read at the given points; the running max starts at 0, so the result
     * is never negative and an empty point array gives 0.
     */
    public static int imageMax(ImageData data, PointInt[] pointsNoiceRoi){
        int max = 0;
        for(PointInt point : pointsNoiceRoi){
            int value = data.getIntValue(point.x,point.y);
            max = Math.max(max, value);
        }
        return max;
    }

    public static double imageStandardDeviation(BufferedImage image){
        return imageStandardDeviation(image, 0);
    }

    /**
     * Population standard deviation of band 0 over every pixel, in the same sqrt(E[x²] − mean²)
     * form as imageStat; a zero-area image divides 0 by 0 and yields NaN.
     */
    public static double imageStandardDeviation(BufferedImage image, int threshold) {
        double sum = 0;
        double squareSum = 0;
        double value;
        WritableRaster raster = image.getRaster();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                value = raster.getSampleDouble(x, y, 0);
                sum += value;
                squareSum += value * value;
            }
        }
        int totalPixel = image.getWidth() * image.getHeight();
        double mean = sum / totalPixel;
        return Math.sqrt((squareSum / totalPixel) - mean * mean);
    }
    public static double imageStandardDeviation(BufferedImage[] images){
        return imageStandardDeviation(images, 0);
    }

    /**
     * Pools every pixel of every image into one population, so the result is the deviation of the
     * combined set, not an average of per-image deviations.
     */
    public static double imageStandardDeviation(BufferedImage[] images, int threshold) {
        double sum = 0;
        double squareSum = 0;
        double value;
        int totalPixel = 0;
        for(BufferedImage image : images){
            WritableRaster raster = image.getRaster();

            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    value = raster.getSampleDouble(x, y, 0);
                    sum += value;
                    squareSum += value * value;
                }
            }
            // Counting per image weights images of different sizes by their pixel counts.
            totalPixel += image.getWidth() * image.getHeight();
        }
        // An empty array, or one holding only zero-area images, gives 0.
        if(totalPixel == 0){
            return 0;
        }else{
            double mean = sum / totalPixel;
            return Math.sqrt((squareSum / totalPixel) - mean * mean);
        }
    }
    /**
     * Fraction of each dimension kept for the focus score: the central 20%.
     */
    private static final double CROP_SIZE = 0.2;
    /**
     * Focus score: median-filters a central crop with a 3x3 window, then sums the squared diagonal
     * gradient over the interior of the filtered crop. The sum is not divided by the pixel count,
     * so scores only compare between images of equal size.
     */
    public static double sharpNessp(ImageData image) {
        int width = (int) (image.getWidth() * CROP_SIZE);
        int height = (int) (image.getHeight() * CROP_SIZE);
        // Offsets centre the crop: for width 100 the crop is 20 columns starting at 40, and the
        // 3x3 window reads columns 39 to 60, so neighbours stay inside the image.
        int ow = (int) ((1-CROP_SIZE)/2*image.getWidth());
        int oh = (int) ((1-CROP_SIZE)/2*image.getHeight());
        // Median grid indexed [column][row] relative to the crop origin.
        double[][] medPix = new double[width][height];
        double sharpNess = 0.0;
        // Reused 3x3 buffer; all nine entries are rewritten before each median.
        double[] windo = new double[9];
        for (int i = 0; i < width; i++) { // middle-area median filter
            for (int j = 0; j < height; j++) {
                                    // window display, 1 2 3
                                    // 4 5 6
                                    // 7 8 9
                windo[0] = image.getIntValue(ow + i - 1, oh + j - 1);
                windo[1] = image.getIntValue(ow + i, oh + j - 1);
                windo[2] = image.getIntValue(ow + i + 1, oh + j - 1);
                windo[3] = image.getIntValue(ow + i - 1, oh + j);
                windo[4] = image.getIntValue(ow + i, oh + j);
                windo[5] = image.getIntValue(ow + i + 1, oh + j);
                windo[6] = image.getIntValue(ow + i - 1, oh + j + 1);
                windo[7] = image.getIntValue(ow + i, oh + j + 1);
                windo[8] = image.getIntValue(ow + i + 1, oh + j + 1);
                medPix[i][j] = Statistics.getMedian(windo);
            }

        }
        // Only the interior of the median grid is scored so every neighbour index exists; a crop
        // narrower than 3, an image under about 15 pixels wide or high, adds no terms and scores
        // 0.
        for (int k = 1; k < width - 1; k++) { // middle-area pixels analysis
            for (int l = 1; l < height - 1; l++) {
                // squared diagonal gradient, the two diagonal corners have weight 2
                sharpNess += Math.pow(-2 * medPix[k - 1][l - 1] - medPix[k][l - 1] - medPix[k - 1][l]
                                + medPix[k + 1][l] + medPix[k][l + 1] + 2 * medPix[k + 1][l + 1],
                        2);
            }
        }
        return sharpNess;
    }
    /**
     * Fraction of pixels whose local mean over a (2·radius+1)² window differs from background by
     * strictly more than backgroundDelta. Outside coordinates clamp to the nearest edge, so with
     * radius 1 at corner (0,0) that pixel fills 4 of the 9 samples, its two neighbours 2 each and
     * the diagonal one 1.
     */
    public static double getZStackValidPixelRatio(MdaImage image, int radius, double background, double backgroundDelta){
        int width = image.getWidth();
        int height = image.getHeight();
        Mean mean = new Mean();
        AtomicInteger validPixel = new AtomicInteger();
        for (int yCenter = 0; yCenter < height; yCenter++) {
            final int yCenterLoc = yCenter;
            for (int xCenter = 0; xCenter < width; xCenter++) {
                ImageData data = image.getData();
                // Sized for the full square and always filled, because clamped positions are still
                // sampled.
                double[] yTmp = new double[(radius * 2 + 1) * (radius * 2 + 1)];
                int iTmp = 0;
                for (int y = yCenterLoc - radius; y <= yCenterLoc + radius; y++) {
                    final int ymin = y;
                    for (int x = xCenter - radius; x <= xCenter + radius; x++) {
                        final int xminLoc;
                        final int yminLoc;
                        if (x < 0) {
                            xminLoc = 0;
                        } else if (x >= width) {
                            xminLoc = width - 1;
                        } else {
                            xminLoc = x;
                        }
                        if (ymin < 0) {
                            yminLoc = 0;
                        } else if (ymin >= height) {
                            yminLoc = height - 1;
                        } else {
                            yminLoc = ymin;
                        }
                        yTmp[iTmp] = data.getDoubleValue(xminLoc, yminLoc);
                        iTmp++;
                    }
                }
                double val = mean.evaluate(yTmp);
                if(Math.abs(background-val) > backgroundDelta){
                    validPixel.incrementAndGet();
                }
            }
        }
        // A zero-area image gives 0/0, i.e. NaN.
        return (double) validPixel.get() / (width * height);
    }
    /**
     * Per-pixel test across a stack: each image gives its window mean at the pixel, with the same
     * edge clamping as the single-image version, and the pixel counts when those means lean
     * strongly to one side of their average. The list needs at least one image; the first image
     * sets the width and height used for all of them.
     */
    public static double getZStackValidPixelRatio(List<MdaImage> images,  int radius, double ratioThreshold, Executor executor) {
        int width = images.get(0).getWidth();
        int height = images.get(0).getHeight();
        // Without an executor each row runs on the calling thread, so the latch is already at zero
        // when awaited.
        if(executor==null)
            executor = p -> p.run();
        final Min minProcess = new Min();
        final Max maxProcess = new Max();
        final Mean meanProcess = new Mean();
        // Each image contributes its window average (an arithmetic mean, not a median).
        final Mean windowMeanProcess = new Mean();
        AtomicInteger validPixel = new AtomicInteger();
        // One count per row; the method reads the counter only after every row task has counted
        // down.
        CountDownLatch count = new CountDownLatch(height);
        for (int yCenter = 0; yCenter < height; yCenter++) {
            final int yCenterLoc = yCenter;
            // Each task writes only its own buffers and shares the atomic counter and the Min, Max
            // and Mean instances.
            executor.execute(()-> {
                // call this line here to reduce useless allocation
                double[] yValues = new double[images.size()];
                for (int xCenter = 0; xCenter < width; xCenter++) {
                    int imgIdx = 0;
                    for(MdaImage image : images) {
                        ImageData data = image.getData();
                        double[] yTmp = new double[(radius * 2 + 1) * (radius * 2 + 1)];
                        int iTmp = 0;
                        for (int y = yCenterLoc - radius; y <= yCenterLoc + radius; y++) {
                            final int ymin = y;
                            for (int x = xCenter - radius; x <= xCenter + radius; x++) {
                                final int xminLoc;
                                final int yminLoc;
                                if (x < 0) {
                                    xminLoc = 0;
                                } else if (x >= width) {
                                    xminLoc = width - 1;
                                } else {
                                    xminLoc = x;
                                }
                                if (ymin < 0) {
                                    yminLoc = 0;
                                } else if (ymin >= height) {
                                    yminLoc = height - 1;
                                } else {
                                    yminLoc = ymin;
                                }
                                yTmp[iTmp] = data.getDoubleValue(xminLoc, yminLoc);
                                iTmp++;
                            }
                        }
                        yValues[imgIdx] = windowMeanProcess.evaluate(yTmp);
                        imgIdx++;
                    }
                    // Window means 10, 10, 40 give mean 20 and ratio (40−20)/(20−10) = 2, counted
                    // for threshold 1.5; 10, 40, 40 give mean 30 and ratio 0.5, under 1/1.5, also
                    // counted; 10, 20, 30 give ratio 1 and are not.
                    double min = minProcess.evaluate(yValues);
                    double max = maxProcess.evaluate(yValues);
                    double mean = meanProcess.evaluate(yValues);
                    // When all means are equal, a one-image stack included, the ratio is 0/0 =
                    // NaN, both comparisons are false and the pixel is not counted.
                    double ratio = (max - mean) / (mean - min);
                    // A pixel counts when the max sits much further above the mean than the min
                    // sits below it, or the min sits much further below the mean than the max
                    // sits above it.
                    if (ratio > ratioThreshold || ratio < 1.0/ratioThreshold) {
                        validPixel.incrementAndGet();
                    }
                }
                count.countDown();
            });
        }
        try {
            // On interruption the trace is printed and the ratio comes from the rows finished so
            // far.
            count.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return (double) validPixel.get() / (width * height);
    }
}
