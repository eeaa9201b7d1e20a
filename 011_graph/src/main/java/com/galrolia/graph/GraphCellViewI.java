package com.galrolia.graph;

/**
 * A view of one cell.
 */
public interface GraphCellViewI<D, E> extends GraphElemViewI<D> {

	Cell<D, E> getCell();

	/**
	 * Stops following the cell.
	 */
	default void clear() {
		// Removing a view that is not registered does nothing, so clear may run twice.
		getCell().removeView(this);
	}
}
