package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.Edge;
import com.galrolia.graph.GraphElemViewI;

/**
 * An edge drawn in a GraphView.
 */
public interface GraphEdgeJavafxView<D, E> extends GraphElemViewI<E> {

	Edge<D, E> getEdge();

	/**
	 * Stops following the edge.
	 */
	default void clear() {
		// GraphView calls this when the edge leaves the model, before it removes the edge's node.
		getEdge().removeView(this);
	}
}
