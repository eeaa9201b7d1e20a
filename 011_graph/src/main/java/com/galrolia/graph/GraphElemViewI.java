package com.galrolia.graph;

import javafx.scene.Node;

/**
 * Listener and view of one cell or edge, registered with GraphElem.addView.
 */
public interface GraphElemViewI<T> {

	/**
	 * Called after the data is replaced and after onDataSet ran.
	 */
	void onDataChanged(GraphElem<T> elem);

	/**
	 * The JavaFX node showing the element.
	 */
	Node getNode();

	/**
	 * The element moved, or one of its ends did.
	 */
	default void onLayoutChanged() {
	}

	/**
	 * The cell's errors were checked again.
	 */
	default void onErrorStatusChange() {
	}
}
