/*
 * A candidate offset (x, y) that also carries the Pearson correlation of the two tiles at that
 * shift and the phase-correlation peak value that produced it.
 */
package basicElement.stitching;

import basicElement.roi.PointInt;

public class StitchingPoint extends PointInt {

    private static final long serialVersionUID = -6158449408377118182L;
    /**
     * The stitcher sorts candidates by stitchingScore, highest first, then keeps the one with the
     * highest finite correlation.
     */
    private double correlation, stitchingScore;

    public StitchingPoint(int x, int y, double correlation, double stitchingScore) {
        super(x, y);
        this.correlation = correlation;
        this.stitchingScore = stitchingScore;
    }

    public double getCorrelation() {
        return correlation;
    }

    public double getStitchingScore() {
        return stitchingScore;
    }

    @Override
    public String toString() {
        return String.format("[correlation=%f02 score=%f02 (%d, %d)]", correlation, stitchingScore, x, y);
    }

}
