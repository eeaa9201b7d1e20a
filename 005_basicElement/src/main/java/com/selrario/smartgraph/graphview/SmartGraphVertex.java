package com.selrario.smartgraph.graphview;

import com.brunomnsilva.smartgraph.graph.Vertex;

/**
 * A generic class for styleable vertexes in the visualization.
 * This interface is for JavaFX only.
 * 
 */
public interface SmartGraphVertex<V> extends SmartStylableNode {

    /**
     * Get underlying vertex for this visual representation.
     * @return vertex
     */
    Vertex<V> getUnderlyingVertex();

    /**
     * Update visual position.
     *
     * @param x x coordinate
     * @param y y coordinate
     */
    void setPosition(double x, double y);

    /**
     * Get radius of this vertex.
     * @return radius
     */
    double getRadius();
}
