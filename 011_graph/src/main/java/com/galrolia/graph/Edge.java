package com.galrolia.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.geometry.Point2D;

/**
 * A directed link from an output of the source cell to an input of the target cell, with the
 * bend points of a polyline. Edges are made by GraphModel.addEdge.
 */
public class Edge<D, E> extends GraphElem<E> {

	private final Cell<D, E> source;
	private final CellInOutId sourceId;
	private final Cell<D, E> target;
	private final CellInOutId targetId;
	private List<Point2D> points = Collections.emptyList();

	/**
	 * Not attached to its cells here; GraphModel attaches it once its checks pass.
	 */
	Edge(Cell<D, E> source, CellInOutId sourceId, Cell<D, E> target, CellInOutId targetId, E data) {
		super(data);
		this.source = source;
		this.sourceId = sourceId;
		this.target = target;
		this.targetId = targetId;
	}

	public Cell<D, E> getSource() {
		return source;
	}

	public CellInOutId getSourceId() {
		return sourceId;
	}

	public Cell<D, E> getTarget() {
		return target;
	}

	public CellInOutId getTargetId() {
		return targetId;
	}

	/**
	 * The cell at the other end, or null when the given cell is not an end of this edge.
	 */
	public Cell<D, E> getOtherCell(Cell<D, E> cell) {
		// Compared by identity. For an edge from a cell to itself, both branches give that cell.
		if (cell == source) {
			return target;
		} else if (cell == target) {
			return source;
		}
		return null;
	}

	/**
	 * Bend points between the source and the target, in the drawing's coordinates.
	 */
	public List<Point2D> getPoints() {
		return points;
	}

	public void setPoints(List<Point2D> points) {
		// Copied, so later changes to the caller's list do not move the line. Views are told to
		// redraw.
		this.points = Collections.unmodifiableList(new ArrayList<>(points));
		fireLayoutChanged();
	}
}
