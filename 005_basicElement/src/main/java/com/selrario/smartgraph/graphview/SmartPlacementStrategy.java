package com.selrario.smartgraph.graphview;

import com.brunomnsilva.smartgraph.graph.Graph;

import java.util.Collection;

/**
 * Interface for implementing initial vertex placement according to some strategy.
 * 
 */
@FunctionalInterface
public interface SmartPlacementStrategy {

    /**
     * Places vertex visualizations according to an implementation of a placement strategy.
     * 
     * @param width Panel window width
     * @param height Panel window height
     * @param graph Graph
     * @param vertices Vertex visualizations to place
     * 
     * @param <V> vertex element type
     * @param <E> edge element type
     */
    <V,E> void place(double width, double height, Graph<V, E> graph, Collection<? extends SmartGraphVertex<V>> vertices);
}
