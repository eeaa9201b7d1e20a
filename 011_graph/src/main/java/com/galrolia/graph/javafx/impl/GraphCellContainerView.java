/*
 * Base of a cell's box in a GraphView: a StackPane moved to the cell's x and y on each layout
 * change, holding whatever content a subclass passes to setDataView. The content's input and
 * output node lists become the anchors that edge views look up, and the cell's edges are refreshed
 * whenever the content is swapped. The error look is rebuilt from cell.getErrors each time the
 * cell reports a new check.
 */
package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.Cell;
import com.galrolia.graph.CellError;
import com.galrolia.graph.CellInOutId;
import com.galrolia.utils.lang.Pair;
import com.galrolia.utils.lang.Triple;

import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.StackPane;

/**
 * A cell view holding a GraphCellParamView as content; its anchors are the content's input and
 * output nodes. The cell's errors show as the "error" pseudo-class and a tooltip.
 */
public abstract class GraphCellContainerView<D, E> implements GraphCellJavafxView<D, E> {

	private static final PseudoClass ERROR_PSEUDO_CLASS = PseudoClass.getPseudoClass("error");

	private final GraphView<D, E> graphView;
	private final Cell<D, E> cell;
	private final StackPane root = new StackPane();
	private final Tooltip errorTooltip = new Tooltip();
	/**
	 * Start empty so the anchor getters never return null before content is set.
	 */
	private List<Pair<CellInOutId, Node>> inputAnchors = Collections.emptyList();
	private List<Pair<CellInOutId, Node>> outputAnchors = Collections.emptyList();

	public GraphCellContainerView(GraphView<D, E> graphView, Cell<D, E> cell) {
		this.graphView = graphView;
		this.cell = cell;
		root.getStyleClass().add("graphCell");
		cell.addView(this);
		// Run once here so the box starts at the cell's position and error state without waiting
		// for a first notification.
		onLayoutChanged();
		onErrorStatusChange();
	}

	/**
	 * Shows the content (null for none) and moves the edges onto its anchors.
	 */
	protected void setDataView(GraphCellParamView dataView) {
		if (dataView == null) {
			root.getChildren().clear();
			inputAnchors = Collections.emptyList();
			outputAnchors = Collections.emptyList();
		} else {
			root.getChildren().setAll(dataView.getNode());
			// The lists are kept as given rather than copied, so later changes to the content's
			// lists show through the anchor getters, though edges are refreshed only on the next
			// setDataView.
			inputAnchors = dataView.getInputNodes();
			outputAnchors = dataView.getOutputNodes();
		}
		// Edge views find their ends through these anchors, so they are refreshed after the lists
		// change or they would stay on nodes no longer shown.
		graphView.refreshEdgeViews(cell);
	}

	@Override
	public List<Pair<CellInOutId, Node>> getInputAnchors() {
		return inputAnchors;
	}

	@Override
	public List<Pair<CellInOutId, Node>> getOutputAnchors() {
		return outputAnchors;
	}

	@Override
	public Cell<D, E> getCell() {
		return cell;
	}

	@Override
	public Node getNode() {
		return root;
	}

	@Override
	public void onLayoutChanged() {
		root.relocate(cell.getX(), cell.getY());
	}

	@Override
	public void onErrorStatusChange() {
		// Each error's message becomes one tooltip line; two errors give two lines joined by a
		// newline.
		StringJoiner text = new StringJoiner("\n");
		for (Triple<CellError, CellInOutId, String> error : cell.getErrors()) {
			text.add(error.getThird());
		}
		boolean hasErrors = !cell.getErrors().isEmpty();
		root.pseudoClassStateChanged(ERROR_PSEUDO_CLASS, hasErrors);
		errorTooltip.setText(text.toString());
		// The tooltip is installed only while errors exist, so a cell without errors shows no
		// empty tooltip.
		if (hasErrors) {
			Tooltip.install(root, errorTooltip);
		} else {
			Tooltip.uninstall(root, errorTooltip);
		}
	}
}
