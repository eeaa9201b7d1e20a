/*
 * A test over a minimum and maximum x and y range.
 */
package basicElement.fxElement.chart;

@FunctionalInterface
public interface Valuefilter<X, Y> {
    
    
    public boolean test(X minX, X maxX, Y minY, Y maxY);

}
