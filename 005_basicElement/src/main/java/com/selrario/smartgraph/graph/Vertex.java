package com.selrario.smartgraph.graph;

/**
 * A public vertex interface. It ensures it returns an element.
 *
 */
@FunctionalInterface
@SuppressWarnings("InterfaceNeverImplemented")
public interface Vertex<V> {
    
    /**
     * Returns the stored element.
     * @return the stored element.
     */
    V element();
}
