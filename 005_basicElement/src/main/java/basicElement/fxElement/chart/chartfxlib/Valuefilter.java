/*
 * Tests a point x, y against the given minx and miny values.
 */
package basicElement.fxElement.chart.chartfxlib;

@FunctionalInterface
public interface Valuefilter {

    boolean test(double x, double y, double minx, double miny);
    
}
