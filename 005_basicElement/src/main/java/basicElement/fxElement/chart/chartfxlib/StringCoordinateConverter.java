/*
 * Turns an x, y coordinate pair into a display string.
 */
package basicElement.fxElement.chart.chartfxlib;

@FunctionalInterface
public interface StringCoordinateConverter {

    String apply(double x, double y);
    
}
