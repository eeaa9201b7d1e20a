package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.CellInOutId;
import com.galrolia.graph.GraphCellViewI;
import com.galrolia.utils.lang.Pair;

import java.util.List;

import javafx.scene.Node;

/**
 * A cell drawn in a GraphView, placed at the cell's position.
 */
public interface GraphCellJavafxView<D, E> extends GraphCellViewI<D, E> {

	/**
	 * Pairs of an input id and the node its edges attach to. GraphView falls back to the whole
	 * cell for an id not listed.
	 */
	List<Pair<CellInOutId, Node>> getInputAnchors();

	List<Pair<CellInOutId, Node>> getOutputAnchors();
}
