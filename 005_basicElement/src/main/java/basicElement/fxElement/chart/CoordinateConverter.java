/*
 * Function type that turns an x and a y value into a Node.
 */
package basicElement.fxElement.chart;

import java.util.function.BiFunction;

import javafx.scene.Node;

@FunctionalInterface
public interface CoordinateConverter<X,Y> extends BiFunction<X, Y, Node> {}
