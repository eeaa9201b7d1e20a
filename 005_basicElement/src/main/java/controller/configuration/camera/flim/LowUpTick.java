/*
 * Holds the x-axis lower bound, upper bound and tick spacing for one zoom level.
 */
package controller.configuration.camera.flim;

class LowUpTick {
    int tick;
    int lowerBound;
    int upperBound;
    public LowUpTick(int tick, int lowerBound, int upperBound)
    {
        this.tick  =tick;
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }
}
