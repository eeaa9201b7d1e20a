/*
 * Callback taking an int and a double as primitives, so no boxing occurs.
 */
package utils;

public interface IntDoubleConsumer {
    void accept(int i, double d);
}
