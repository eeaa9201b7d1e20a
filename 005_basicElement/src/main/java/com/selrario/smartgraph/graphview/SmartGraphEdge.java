package com.selrario.smartgraph.graphview;

import com.brunomnsilva.smartgraph.graph.Edge;

/**
 * A generic class for styleable edges in the visualization.
 *
 * This interface is for JavaFX only.
 * 
 */
public interface SmartGraphEdge<E,V> extends SmartStylableNode {

    /**
     * Get underlying edge for this visual representation.
     * @return underlying edge
     */
    Edge<E,V> getUnderlyingEdge();
}
