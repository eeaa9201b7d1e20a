package com.galrolia.graph;

import com.galrolia.utils.lang.Triple;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A node of the graph: its data, its position and its in/outs, each holding the edges attached
 * to it. Cells are made by GraphModel.addCell.
 */
public class Cell<D, E> extends GraphElem<D> {

	private final GraphModel<D, E> model;
	private double x;
	private double y;
	/**
	 * Empty until the data manager calls setCellInOuts. It is always an unmodifiable copy, so
	 * getCellInOuts can return it as is.
	 */
	private List<CellInOut> inOuts = Collections.emptyList();
	/**
	 * Only in/outs holding at least one edge have an entry, because detach drops empty lists. An
	 * edge between two in/outs of this cell sits in both lists.
	 */
	private final Map<CellInOutId, List<Edge<D, E>>> edges = new LinkedHashMap<>();
	private Set<Triple<CellError, CellInOutId, String>> errors = Collections.emptySet();

	Cell(GraphModel<D, E> model, D data) {
		super(data);
		this.model = model;
	}

	@Override
	protected void onDataSet() {
		model.onCellDataSet(this);
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	/**
	 * Moves the cell; its views and the views of its edges are told.
	 */
	public void setXY(double x, double y) {
		this.x = x;
		this.y = y;
		fireLayoutChanged();
		// Edge views are told too, since each edge's drawn ends follow this cell.
		for (Edge<D, E> edge : getEdges()) {
			edge.fireLayoutChanged();
		}
	}

	public List<CellInOut> getCellInOuts() {
		return inOuts;
	}

	/**
	 * The in/out with this id, or null.
	 */
	public CellInOut getCellInOut(CellInOutId id) {
		for (CellInOut inOut : inOuts) {
			if (inOut.getId().equals(id)) {
				return inOut;
			}
		}
		return null;
	}

	/**
	 * Replaces the in/outs; edges attached to an in/out that no longer exists are removed from the
	 * model.
	 */
	public void setCellInOuts(List<CellInOut> cellInOuts) {
		this.inOuts = Collections.unmodifiableList(new ArrayList<>(cellInOuts));
		// Collected first and removed after the loop, because removeEdge detaches from this map
		// and would break the iteration.
		List<Edge<D, E>> lost = new ArrayList<>();
		for (Map.Entry<CellInOutId, List<Edge<D, E>>> entry : edges.entrySet()) {
			if (getCellInOut(entry.getKey()) == null) {
				lost.addAll(entry.getValue());
			}
		}
		for (Edge<D, E> edge : lost) {
			model.removeEdge(edge);
		}
	}

	/**
	 * The edges attached to one in/out, in the order they were added; empty if there are none.
	 */
	public List<Edge<D, E>> getEdges(CellInOutId id) {
		List<Edge<D, E>> list = edges.get(id);
		// A copy, so a caller may remove edges while going through it.
		return list == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(list));
	}

	/**
	 * Every edge attached to the cell, once each.
	 */
	public List<Edge<D, E>> getEdges() {
		List<Edge<D, E>> all = new ArrayList<>();
		for (List<Edge<D, E>> list : edges.values()) {
			for (Edge<D, E> edge : list) {
				// An edge linking two in/outs of this cell is in two lists; it is listed once.
				if (!all.contains(edge)) {
					all.add(edge);
				}
			}
		}
		return all;
	}

	void attach(CellInOutId id, Edge<D, E> edge) {
		edges.computeIfAbsent(id, k -> new ArrayList<>()).add(edge);
	}

	void detach(CellInOutId id, Edge<D, E> edge) {
		List<Edge<D, E>> list = edges.get(id);
		if (list != null) {
			list.remove(edge);
			if (list.isEmpty()) {
				edges.remove(id);
			}
		}
	}

	/**
	 * Recomputes the errors: the data manager's ones on the data, plus one MISSING_EDGE per in/out
	 * holding fewer edges than its minimum. The views are told.
	 */
	public void checkErrors() {
		Set<Triple<CellError, CellInOutId, String>> newErrors = new HashSet<>();
		Set<Triple<CellError, CellInOutId, String>> dataErrors = model.getDataManager().getDataErrors(getData());
		if (dataErrors != null) {
			newErrors.addAll(dataErrors);
		}
		for (CellInOut inOut : inOuts) {
			// For example, an input 0:1 with minEdges 2 and one edge gives "Input 0:1 needs 2
			// edge(s), has 1".
			int count = getEdges(inOut.getId()).size();
			if (count < inOut.getMinEdges()) {
				newErrors.add(new Triple<>(CellError.MISSING_EDGE, inOut.getId(),
						(inOut.isInput() ? "Input " : "Output ") + inOut.getId() + " needs " + inOut.getMinEdges() + " edge(s), has " + count));
			}
		}
		// Replaced, not changed, so a set returned earlier keeps the old errors.
		errors = Collections.unmodifiableSet(newErrors);
		fireErrorStatusChange();
	}

	/**
	 * The errors found by the last checkErrors.
	 */
	public Set<Triple<CellError, CellInOutId, String>> getErrors() {
		return errors;
	}
}
