package com.galrolia.graph;

/**
 * A group of cells handled as one pattern. GraphModel makes none, so views are always given empty
 * pattern collections.
 */
public class PatternCell<D, E> {
}
