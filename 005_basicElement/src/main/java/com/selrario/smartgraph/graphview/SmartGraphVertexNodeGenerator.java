/*
 * Factory hook that builds the visual node for a graph vertex at a given position and radius,
 * optionally interactive.
 */
package com.selrario.smartgraph.graphview;

import com.brunomnsilva.smartgraph.graph.Vertex;

/**
 * Interface for creating vertex visualizations.
 */
@FunctionalInterface
public interface SmartGraphVertexNodeGenerator<T> {
    SmartGraphVertexNode<T> create(Vertex<T> vertex, double x, double y, double radius, boolean isInteractive);
}
