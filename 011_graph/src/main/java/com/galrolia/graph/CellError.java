package com.galrolia.graph;

/**
 * Kinds of problem reported on a cell by Cell.checkErrors.
 */
public enum CellError {
	/** The data manager found the cell's data unusable. */
	INVALID_DATA,
	/** An in/out has fewer edges than its minimum. */
	MISSING_EDGE
}
