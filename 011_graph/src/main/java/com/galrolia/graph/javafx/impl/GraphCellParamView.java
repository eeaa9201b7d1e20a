package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.CellInOutId;
import com.galrolia.utils.lang.Pair;

import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * Content of a cell in a GraphView, with the nodes where edges of each in/out are attached.
 */
public interface GraphCellParamView {

	Node getNode();

	/**
	 * Each id should appear once, because GraphView uses the first pair that matches.
	 */
	ObservableList<Pair<CellInOutId, Node>> getInputNodes();

	ObservableList<Pair<CellInOutId, Node>> getOutputNodes();
}
