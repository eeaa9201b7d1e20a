/*
 * Callback taking two primitive ints, such as a cell's x and y, with no boxing.
 */
package utils;

public interface IntBiConsumer {
	void accept(int x, int y);
}
