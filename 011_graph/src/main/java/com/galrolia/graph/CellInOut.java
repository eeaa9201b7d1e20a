package com.galrolia.graph;

/**
 * One connection point of a cell with the number of edges it needs (minEdges, checked by
 * Cell.checkErrors) and accepts (maxEdges, checked when an edge is added). An edge starts at an
 * output and ends at an input.
 */
public final class CellInOut {

	private final CellInOutId id;
	private final int minEdges;
	private final int maxEdges;
	private final boolean input;
	private final boolean output;

	/**
	 * The values are not checked. A maxEdges of 0 refuses every edge, and an in/out flagged both
	 * ways can be either end of an edge.
	 */
	public CellInOut(CellInOutId id, int minEdges, int maxEdges, boolean isInput, boolean isOutput) {
		this.id = id;
		this.minEdges = minEdges;
		this.maxEdges = maxEdges;
		this.input = isInput;
		this.output = isOutput;
	}

	public CellInOutId getId() {
		return id;
	}

	public int getMinEdges() {
		return minEdges;
	}

	public int getMaxEdges() {
		return maxEdges;
	}

	public boolean isInput() {
		return input;
	}

	public boolean isOutput() {
		return output;
	}
}
