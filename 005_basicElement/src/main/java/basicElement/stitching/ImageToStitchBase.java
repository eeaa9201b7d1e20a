package basicElement.stitching;

import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.roi.PointInt;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import edu.mines.jtk.dsp.FftComplex;
import edu.mines.jtk.dsp.FftReal;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Set;

/**
 * Used to compute the offset between two adjacent tiles.
 * 
 * TODO replace by a more robust approach like hill climbing
 *
 */
public abstract class ImageToStitchBase {

    /**
     * Guards the lazy computation, so concurrent getters run computeRelativeOffset at most once
     * while the result fields are still null.
     */
    private Object lock = new Object();

    /** The name of the object for debug purpose only **/
    String name;

    // result
    /**
     * Defines the offset to apply to an image to properly align on the other
     */
    private PointInt relativeOffset;

    // intermediate information && parameters
    /** tile1 bounding X from TL corner - to update for other position **/
    private int overlapOffsetX1;
    /** tile2 bounding X from TL corner - to update for other position **/ 
    private int overlapOffsetX2;
    /** tile1 bounding Y from TL corner - to update for other position **/
    private int overlapOffsetY1;
    /** tile2 bounding Y from TL corner - to update for other position **/
    private int overlapOffsetY2;

    /** Approximate width of the overlap zone */
    private int overlapWidth1, overlapWidth2;
    /** Approximate height of the overlap zone */
    private int overlapHeight1, overlapHeight2;

    /** Stitching image width */
    private int fftWidth;
    /** Stitching image height */
    private int fftHeight;
    /** Mirrored overlap zone width */
    private int mirrorWidth1, mirrorWidth2;
    /** Mirrored overlap zone height */
    private int mirrorHeight1, mirrorHeight2;

    private double mirrorFactor = 0.2;

    /**
     * Correlation between the two images at relative position defined by relativeOffset
     */
    private double correlation;

    /** Contains all possible stitching points */
    // TODO replace by priority queue
    private Set<StitchingPoint> stitchingPoints;

    private Position pos;

    /**
     * The number of highest correlation peaks kept as candidate offsets; it must be at least 1 or
     * pq.peek() on an empty queue fails.
     */
    private int numberOfPeak = 1;

    /**
     * Create the paired tile class with the size specified.
     * 
     * @param width the tile width
     * @param height the tile height
     * @param overlap the overlapping (between 0 & 1) between this tile and its neighbor
     * @param pos the position to the neighbor <i>UNKOWN</i>
     */
    public ImageToStitchBase(int width, int height, double overlap,Position pos) {
        this("", width, height, overlap,pos);
    }

    /**
     * Create the paired tile class with the size specified.
     * 
     * @param width1 the first tile width
     * @param height1 the first tile height
     * @param width2 the second tile width
     * @param height2 the second tile height
     */
    public ImageToStitchBase(String name, int width1, int height1, int width2, int height2) {
        this(name, width1, height1, width2, height2, 1,Position.UNKNOWN);
    }

    /**
     * Create the paired tile class with the size specified.
     * 
     * @param width the tile width
     * @param height the tile height
     * @param overlap the overlapping (between 0 & 1) between this tile and its neighbor
     * @param pos the position to the neighbor <i>UNKOWN</i>
     */
    public ImageToStitchBase(String name,int width, int height, double overlap,Position pos) {
         this(name, width, height, width, height, overlap,pos);
    }

    /**
     * Set the general information of the stitching points
     * 
     * @param width1 the first tile width
     * @param height1 the first tile height
     * @param width2 the second tile width
     * @param height2 the second tile height
     * @param overlap the overlapping (between 0 & 1) between this tile and its neighbor
     * @param pos the position to the neighbor
     */
    private ImageToStitchBase(String name, int width1, int height1, int width2, int height2, double overlap,Position pos) {
        this.name = name;
        this.overlapWidth1 = width1;
        this.overlapHeight1 = height1;
        this.overlapWidth2 = width2;
        this.overlapHeight2 = height2;
        // With an unknown position the whole tile is used (overlap forced to 1) and it is treated
        // as NS, whose offsets then stay 0.
        if (Position.UNKNOWN ==  pos) {
            overlap =1;
            pos = Position.NS;
        }
        this.pos = pos;
        switch (this.pos) {
        case EW:
            // The overlap fraction is truncated, e.g. a width of 512 with overlap 0.15 gives an
            // overlap width of 76.
            overlapWidth1 = (int) (overlapWidth1 * overlap);
            overlapWidth2 = (int) (overlapWidth2 * overlap);
            // For EW the overlap sits on the right of tile 2, so its X origin is width2 minus the
            // overlap width; tile 1 keeps X origin 0.
            overlapOffsetX2 = width2 - overlapWidth2;
            break;
        case NS:
            overlapHeight1 = (int) (overlapHeight1 * overlap);
            overlapHeight2 = (int) (overlapHeight2 * overlap);
            overlapOffsetY1 = height1 - overlapHeight1;
            break;
        case SN:
            overlapHeight1 = (int) (overlapHeight1 * overlap);
            overlapHeight2 = (int) (overlapHeight2 * overlap);
            overlapOffsetY2 = height2 - overlapHeight2;
            break;
        case WE:
            overlapWidth1 = (int) (overlapWidth1 * overlap);
            overlapWidth2 = (int) (overlapWidth2 * overlap);
            overlapOffsetX1 = width1 - overlapWidth1;
            break;
        default:
            throw new InvalidParameterException("Unsupported position : " + pos);
        }
        // Each mirrored zone adds mirrorFactor of the overlap on both sides, e.g. an overlap width
        // of 100 gives 100 + 20 * 2 = 140.
        mirrorWidth1 = overlapWidth1 + (int) (overlapWidth1 * mirrorFactor) * 2;
        mirrorWidth2 = overlapWidth2 + (int) (overlapWidth2 * mirrorFactor) * 2;
        mirrorHeight1 = overlapHeight1 + (int) (overlapHeight1 * mirrorFactor) * 2;
        mirrorHeight2 = overlapHeight2 + (int) (overlapHeight2 * mirrorFactor) * 2;

        // Sizes are rounded up by FftReal.nfftFast/FftComplex.nfftFast to an FFT-friendly length,
        // so the FFT grid is always at least as large as the larger mirrored zone of the two
        // tiles.
        fftWidth = FftReal.nfftFast(Math.max(mirrorWidth1, mirrorWidth2));
        fftHeight = FftComplex.nfftFast(Math.max(mirrorHeight1, mirrorHeight2));
    }

    static class PixelCoord {
        int x, y;
        float value;

        public PixelCoord(int x, int y, float value) {
            super();
            this.x = x;
            this.y = y;
            this.value = value;
        }

        @Override
        public String toString() {
            return "PixelCoord [x=" + x + ", y=" + y + ", value=" + value + "]";
        }

    }

    /**
     * Phase correlation: the normalized cross-power spectrum of both preprocessed zones is
     * inverted, and its highest peaks become candidate offsets. On any exception the offset is
     * (0,0), the correlation 0 and the point set empty.
     */
    private void computeRelativeOffset() {
        try {
            ImageData data1 = getImageData1();
            ImageData data2 = getImageData2();
            // Get 32-bits float image representation and adds necessary background
            float[] ft1 = doFFT(preProcess(data1, overlapOffsetX1, overlapOffsetY1, overlapWidth1, overlapHeight1, mirrorWidth1, mirrorHeight1));

            float[] ft2 = doFFT(preProcess(data2, overlapOffsetX2, overlapOffsetY2, overlapWidth2, overlapHeight2, mirrorWidth2, mirrorHeight2));

            // Normalized product of ft1 and conjugate of ft2
            float[] prod = new float[ft2.length];
            // Interleaved real and imaginary pairs, so n advances by 2. This is ft1 times the
            // conjugate of ft2.
            for (int n = 0; n < prod.length;) {
                float x1 = ft1[n];
                float x2 = ft2[n];

                float y1 = ft1[n + 1];
                float y2 = ft2[n + 1];
                prod[n] = x1 * x2 + y1 * y2;
                prod[n + 1] = x2 * y1 - x1 * y2;
                double mod = Math.sqrt(prod[n] * prod[n] + prod[n + 1] * prod[n + 1]);
                // A zero-magnitude bin stays zero instead of dividing by zero and producing NaN.
                if (mod != 0) {
                    prod[n] /= mod;
                    prod[n + 1] /= mod;
                }

                n = n + 2;
            }
            // cleaning dereferenced object
            ft1 = null;
            ft2 = null;

            // Inverse transform of the normalized product
            float[] res = doInvFFT(prod, fftWidth, fftHeight);
            // clean prod
            prod = null;
            
            // Make a temporary set of PriorityQueue
            PriorityQueue<PixelCoord> pq = new PriorityQueue<PixelCoord>((o1,o2) -> {
                return Float.compare(o1.value, o2.value);
            });
                        
           // index of max of displacement
            // I think it's to slow, but keeping it simple!
            for (int i = 0; i < fftWidth; i++) {
                for (int j = 0; j < fftHeight; j++) {
                    // Populate PQ in case of peak is more than numberOfPeak 1 or 2.
                    // Priotity Queue have size numberOfPeak of highest value of res.
                    // Update Queue if current res value (res[i + j * fftWidth]) is higher than last peek of PQ or PQ size is less than numberOfPeak.
                    if (pq.size() < numberOfPeak || pq.peek().value < res[i + j * fftWidth]) {
                        pq.add(new PixelCoord(i, j, res[i + j * fftWidth]));
                    }
                    if (pq.size() > numberOfPeak)
                        pq.poll();
                }
            }
            Logger.log(ELogLevel.LOG_DEBUG, pq);

            stitchingPoints = new HashSet<StitchingPoint>();

            // Convert shifts ( if > width/2 => shift += width) and sets max index for computing relative offset according all shift combinations (original
            // image, shift to x, y, xy in both direction)

            for (PixelCoord pc : pq) {
                int x = pc.x;
                int y = pc.y;
                // both images aren't the same size, need to compute and handle the right offset
                // as the FFT follow along both axis (as a full cycle), the offset is computed accordingly
                int xOffset = (overlapWidth1 - overlapWidth2) / 2;
                int yOffset = (overlapHeight1 - overlapHeight2) / 2;
                // wrap x shift
                x = x > fftWidth / 2 ? x - fftWidth : x;
                // wrap y shift
                y = y > fftHeight / 2 ? y - fftHeight : y;

                x += xOffset;
                y += yOffset;

                switch (pos) {
                case EW:
                case WE:
                    // Moves the shift from overlap-zone coordinates to full-tile coordinates.
                    x += overlapOffsetX1 - overlapOffsetX2;
                    break;
                case NS:
                case SN:
                    y += overlapOffsetY1 - overlapOffsetY2;
                    break;
                default:
                    throw new InvalidParameterException("Unsupported position : " + pos);
                }

                addStitchingPoint(data1, data2, x, y, pc.value);
            }

            // Compute best stitching point
            // TODO handle correlation criteria and remove noisy points (e.g. correlation > 0.5?)
            StitchingPoint bestPoint = null;
            double bestCorrelation = Double.NaN;
            List<StitchingPoint> points = new ArrayList<StitchingPoint>(stitchingPoints);
            // Candidates are visited in decreasing peak score. The first point is always taken,
            // and later ones only replace it with a strictly higher, finite pixel correlation.
            points.sort((o1, o2) -> - Double.compare(o1.getStitchingScore(), o2.getStitchingScore()));
            for (StitchingPoint point : points) {
                if (bestPoint == null || (point.getCorrelation() > bestCorrelation && Double.isFinite(point.getCorrelation()))) {
                    bestPoint = point;
                    bestCorrelation = point.getCorrelation();
                }
            }
            relativeOffset = bestPoint;
            correlation = bestCorrelation;
        } catch (Exception e) {
            e.printStackTrace();
            Logger.log(ELogLevel.LOG_ERROR, "Failed to compute optimal offset : " + e.getMessage());
            correlation = 0;
            relativeOffset = new PointInt(0, 0);
            stitchingPoints = Collections.emptySet();
        }
    }

    /**
     * Access to Stitching locations
     *
     * @return Stitching locations information
     */
    public Set<StitchingPoint> getStitchingPoints() {
        // The check and compute are done under lock; the read after it is not.
        synchronized (lock) {
            if (stitchingPoints == null)
                computeRelativeOffset();
        }
        return stitchingPoints;
    }

    private void addStitchingPoint(ImageData data1, ImageData data2, int x, int y, double stitchingScore) {
        StitchingPoint stitchPoint = new StitchingPoint(x, y, getCorrelation(data1, data2, x, y), stitchingScore);
        // Candidates that shift one tile completely past tile 1 are dropped, although their
        // correlation has already been computed.
        if (Math.abs(x) < data1.getWidth() && Math.abs(y) < data1.getHeight())
            stitchingPoints.add(stitchPoint);
    }

    /**
     * Defines the offset to apply to an image to properly align on the other
     * 
     * @return the relative position between two neighboring tiles, or <code>(0,0)</code> if error occurs
     */
    public PointInt getRelativeOffset() {
        synchronized (lock) {
            if (relativeOffset == null)
                computeRelativeOffset();
        }
        return relativeOffset;
    }

    /**
     * Crude relative offset based on overlap and position without any derivative and convolution techniques
     * 
     * @return Overlap-based relative offset
     */
    public PointInt getDefaultRelativeOffset() {
        // Offset implied by the nominal overlap alone, e.g. EW with width 512 and overlap width 76
        // gives x = 0 - 436 = -436.
        int x = 0, y = 0;
            switch (pos) {
            case EW:
            case WE:
                x = overlapOffsetX1 - overlapOffsetX2;
                break;
            case NS:
            case SN:
                y = overlapOffsetY1 - overlapOffsetY2;
                break;
            default:
                throw new InvalidParameterException("Unsupported position : " + pos);
            }
        return new PointInt(x, y);
    }

    /**
     * 
     * @return the correlation between the two image at the relative position defined by <i>relativeOffset</i>
     */
    public double getCorrelation() {
        synchronized (lock) {
            if (relativeOffset == null)
                computeRelativeOffset();
        }
        return correlation;
    }

    /**
     * Places the overlap zone at the centre of an fftWidth x fftHeight grid, surrounds it with a
     * mirrored border, leaves everything else zero, then tapers the mirrored area toward its
     * edges.
     */
    private float[] preProcess(ImageData imageData, int offsetX, int offsetY, int overlapWidth, int overlapHeight, int mirrorWidth, int mirrorHeight) {

        float[] img = new float[fftWidth * fftHeight];

        int originOffsetX = (fftWidth - overlapWidth) / 2;
        int originOffsetY = (fftHeight - overlapHeight) / 2;

        int mirrorOffsetX = (fftWidth - mirrorWidth) / 2;
        int mirrorOffsetY = (fftHeight - mirrorHeight) / 2;
        // copy the original image or the miroring image to the output
        // TODO could be more efficiently done by filling the 4 borders instead of testing a large zone
        for (int i = 0; i < fftWidth; i++) {
            for (int j = 0; j < fftHeight; j++) {
                int realI = -1;
                int realJ = -1;
                // X component
                if (i >= originOffsetX && i < originOffsetX + overlapWidth)
                    realI = i - originOffsetX;
                else if (i >= mirrorOffsetX && i < mirrorOffsetX + mirrorWidth) {
                    // Reflection across the left edge of the zone, e.g. one pixel left of the zone
                    // reads zone column 1.
                    if (i < fftWidth / 2)
                        realI = originOffsetX - (i);
                    else
                        realI = 2 * overlapWidth - i + originOffsetX - 2;
                }
                // Y component
                if (j >= originOffsetY && j < originOffsetY + overlapHeight)
                    realJ = j - originOffsetY;
                else if (j >= mirrorOffsetY && j < mirrorOffsetY + mirrorHeight) {
                    // could be optimized
                    if (j < fftHeight / 2)
                        realJ = originOffsetY - (j);
                    else
                        realJ = 2 * overlapHeight - j + originOffsetY - 2;
                }

                // Pixels outside both the zone and its mirror, or reflected beyond the image, stay
                // 0.
                if (realI < 0 || realJ < 0 || realI >= imageData.getWidth() || realJ >= imageData.getHeight()) {
                    // outside the mirror zone
                    continue;
                }
                

                // Shifts from zone coordinates to tile coordinates for the zone's origin within
                // the tile.
                realI += offsetX;
                realJ += offsetY;
                img[i + j * fftWidth] = (float) imageData.getIntValue(realI, realJ);
            }
        }
        exponentialWindow(img, mirrorWidth, mirrorHeight, fftWidth, fftHeight, mirrorOffsetX, mirrorOffsetY);
        return img;
    }

    private static double getCorrelation(ImageData imageData, ImageData imageData2, int x, int y) {
        int offsetX1, offsetX2, offsetY1, offsetY2;
        // A positive shift skips the first pixels of image 1, a negative one those of image 2; the
        // compared area is the overlap of the shifted images.
        offsetX1 = x < 0 ? 0 : Math.abs(x);
        offsetY1 = y < 0 ? 0 : Math.abs(y);
        offsetX2 = x > 0 ? 0 : Math.abs(x);
        offsetY2 = y > 0 ? 0 : Math.abs(y);

        return computeCorrelation(imageData, offsetX1, offsetY1, imageData2, offsetX2, offsetY2, Math.min(imageData.getWidth() - offsetX1, imageData2.getWidth() - offsetX2), Math.min(imageData.getHeight() - offsetY1, imageData2.getHeight() - offsetY2));
    }

    /**
     * Separable window over the mirrored sub-area, which damps edge discontinuities before the
     * FFT. A sub-size of 1 divides by zero in relPos.
     */
    private static void exponentialWindow(float[] img, int subWidth, int subHeight, int width, int height, int offsetX, int offsetY) {

        double base = 1000.d;
        double[] weightsX = new double[subWidth];
        double[] weightsY = new double[subHeight];
        double relPos;
        // exponential weight: 1 - base^(-2 * distance to the nearest border, relative to the size)
        // goes from 0 at the borders to almost 1 at the center
        for (int x = 0; x < subWidth; x++) {
            relPos = ((double) x) / (subWidth - 1);
            if (relPos <= 0.5d)
                weightsX[x] = 1 - 1 / Math.pow(base, 2 * relPos);
            else
                weightsX[x] = 1 - 1 / Math.pow(base, 2 * (1 - relPos));
        }
        for (int y = 0; y < subHeight; y++) {
            relPos = ((double) y) / (subHeight - 1);
            if (relPos <= 0.5d)
                weightsY[y] = 1 - 1 / Math.pow(base, 2 * relPos);
            else
                weightsY[y] = 1 - 1 / Math.pow(base, 2 * (1 - relPos));
        }

        for (int y = offsetY; y < subHeight + offsetY; y++) {
            for (int x = offsetX; x < subWidth + offsetX; x++) {
                img[x + y * width] = (float) (img[x + y * width] * weightsX[x - offsetX] * weightsY[y - offsetY]);
            }
        }
    }

    // FFT routine. If you do the inverse, don't forget scaling thx to FftReal.scale method;
    public float[] doFFT(float[] pix) {
        // For horizontal fft (left part of the symmetry of the spectrum)
        int fftComplexWidth = fftWidth + 2; // 2 for padding
        float[] res = new float[fftComplexWidth * fftHeight];
        float[] tmpIn = new float[fftWidth];
        FftReal fft = new FftReal(fftWidth);
        for (int y = 0; y < fftHeight; y++) {
            System.arraycopy(pix, y * fftWidth, tmpIn, 0, fftWidth);
            float[] tmpOut = new float[fftComplexWidth];
            fft.realToComplex(-1, tmpIn, tmpOut);
            System.arraycopy(tmpOut, 0, res, y * fftComplexWidth, fftComplexWidth);
        }
        // for vertical
        tmpIn = new float[fftHeight * 2];
        FftComplex fftc = new FftComplex(fftHeight);
        // Columns are transformed only for the stored non-negative horizontal frequencies; the
        // others follow from real-input symmetry.
        for (int x = 0; x < fftComplexWidth / 2; x++) {
            // put real and imaginary on the same line
            for (int y = 0; y < fftHeight; y++) {
                tmpIn[y * 2] = res[x * 2 + y * fftComplexWidth];
                tmpIn[y * 2 + 1] = res[x * 2 + 1 + y * fftComplexWidth];
            }

            float[] out = new float[fftHeight * 2];
            fftc.complexToComplex(-1, tmpIn, out);
            // study only the left part of the symmetry of the spectrum
            // (b/c doInvFFt will compute the whole fft by reducing the missing part)
            for (int y = 0; y < fftHeight; y++) {
                res[x * 2 + y * fftComplexWidth] = out[y * 2];
                res[x * 2 + 1 + y * fftComplexWidth] = out[y * 2 + 1];
            }
        }
        return res;
    }

    private static float[] doInvFFT(float[] prod, int width, int height) {
        // Must match the fftWidth + 2 row stride used by doFFT for even widths.
        int fftWidth = (width / 2 + 1) * 2;// For horizontal fft
        float[] res = new float[width * height];

        // For vertical fft
        float[] tmp = new float[height * 2];
        FftComplex fftc = new FftComplex(height);
        for (int x = 0; x < fftWidth / 2; x++) {
            float[] out = new float[height * 2];
            // put real and imginary on the same line
            // TODO could do the read & write in the same loop as before ?
            for (int y = 0; y < height; y++) {
                // prod is modified in place by the column pass.
                tmp[y * 2] = prod[x * 2 + y * fftWidth];
                tmp[y * 2 + 1] = prod[x * 2 + 1 + y * fftWidth];
            }
            // Sign 1 inverts the -1 used in doFFT. Only the row pass is scaled, by width, so the
            // result is scaled by height; peak positions do not change.
            fftc.complexToComplex(1, tmp, out);
            // copy again in prod
            for (int y = 0; y < height; y++) {
                prod[x * 2 + y * fftWidth] = out[y * 2];
                prod[x * 2 + y * fftWidth + 1] = out[y * 2 + 1];
            }
        }

        // horizontal inverse fft, back to real values
        tmp = new float[fftWidth];

        FftReal fft = new FftReal(width);
        for (int y = 0; y < height; y++) {
            float[] out = new float[width];
            System.arraycopy(prod, y * fftWidth, tmp, 0, fftWidth);
            fft.complexToReal(1, tmp, out);
            fft.scale(width, out);
            System.arraycopy(out, 0, res, y * width, width);
        }
        return res;
    }

    /**
     * Pearson correlation over a width x height block. A constant block makes a sigma 0 and the
     * result NaN or infinite, which the best-point loop rejects.
     */
    public static double computeCorrelation(ImageData imageData, int offsetX1, int offsetY1, ImageData imageData2, int offsetX2, int offsetY2, int width, int height) {
        double sx = 0;
        double sy = 0;
        double sxx = 0;
        double syy = 0;
        double sxy = 0;

        int n = width * height;

        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                double x = imageData.getIntValue(i + offsetX1, j + offsetY1);
                double y = imageData2.getIntValue(i + offsetX2, j + offsetY2);

                sx += x;
                sy += y;
                sxx += x * x;
                syy += y * y;
                sxy += x * y;
            }
        }

        // covariation
        double cov = n * sxy - sx * sy;

        // standard error of x
        double sigmax = Math.sqrt(n * sxx - sx * sx);

        // standard error of y
        double sigmay = Math.sqrt(n * syy - sy * sy);

        // correlation is just a normalized covariation
        return cov / sigmax / sigmay;
    }

    public abstract ImageData getImageData1();

    public abstract ImageData getImageData2();

    /**
     * Used to preset the result; a non-null offset stops the lazy computation in getRelativeOffset
     * and getCorrelation.
     */
    void setRelativeOffset(PointInt relativeOffset, double correlation) {
        this.correlation = correlation;
        this.relativeOffset = relativeOffset;
    }

    public void setNumberOfPeak(int n) {
        this.numberOfPeak = n;
    }
}
