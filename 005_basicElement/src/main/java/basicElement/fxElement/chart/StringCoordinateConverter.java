/*
 * A function that turns an x and y value into a string.
 */
package basicElement.fxElement.chart;

import java.util.function.BiFunction;

@FunctionalInterface
public interface StringCoordinateConverter<X,Y> extends BiFunction<X, Y, String> {
    
}
