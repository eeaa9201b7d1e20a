package com.galrolia.graph;

import java.util.Collections;
import java.util.List;

/**
 * A group of cells handled as one pattern. GraphModel makes none, so views are always given empty
 * pattern collections.
 */
public class PatternCell<D, E> {

	private final List<Cell<D, E>> cells;

	public PatternCell(List<Cell<D, E>> cells) {
		this.cells = Collections.unmodifiableList(cells);
	}

	public List<Cell<D, E>> getCells() {
		return cells;
	}
}
