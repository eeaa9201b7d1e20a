package com.galrolia.graph;

import java.util.Collection;

/**
 * A view of a whole graph model. GraphModel.addView sends it every element as added and
 * removeView every element as removed.
 */
public interface GraphViewI<D, E> {

	/**
	 * Removals and additions arrive in one call; an import sends both at once. GraphModel always
	 * passes empty pattern collections.
	 */
	void onModelStructureChanged(Collection<Edge<D, E>> removedEdges, Collection<Cell<D, E>> removedCells,
			Collection<PatternCell<D, E>> removedPatterns, Collection<Edge<D, E>> addedEdges,
			Collection<Cell<D, E>> addedCells, Collection<PatternCell<D, E>> addedPatterns);

	GraphModel<D, E> getGraphModel();

	void setGraphModel(GraphModel<D, E> model);

	/**
	 * Leaves the model.
	 */
	default void clear() {
		setGraphModel(null);
	}
}
