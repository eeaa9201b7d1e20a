package com.galrolia.graph;

import com.galrolia.utils.lang.Triple;

import java.util.Set;

/**
 * The application side of a graph: gives each cell its in/outs from its data, follows edge
 * changes and judges the data.
 */
public interface CellDataManager<D, E> {

	/**
	 * Called when an edge of the cell is added or removed, or when the data of a cell linked to it
	 * changes.
	 */
	void onEdgeChanged(Cell<D, E> cell);

	/**
	 * Called when a cell is added or its data replaced; sets the cell's in/outs.
	 */
	void onCellChanged(Cell<D, E> cell);

	/**
	 * Problems of the data itself; null or empty when there are none.
	 */
	Set<Triple<CellError, CellInOutId, String>> getDataErrors(D data);

	/**
	 * Called by GraphModel.validateGraph with that model, which does nothing else there.
	 */
	void validateGraph(GraphModel<D, E> graph);
}
