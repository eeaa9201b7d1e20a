package com.galrolia.graph.javafx.impl;

/**
 * What a mouse drag does in a GraphView.
 */
public enum GraphEditMode {
	/** Dragging a cell moves it; a click selects a cell or an edge. */
	MOVE_CELL,
	/** Dragging from an output to an input draws a straight edge. */
	DRAW_LINE_EDGE,
	/** A click on an output starts an edge, clicks on empty space add bends, a click on an input ends it. */
	DRAW_POLYLINE_EDGE
}
