package com.galrolia.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javafx.geometry.Point2D;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cells linked by directed edges, each edge going from an output of a cell to an input of a
 * cell. Cycles are allowed. The data manager gives each cell its in/outs and follows the changes;
 * views are told of every added or removed element.
 */
public class GraphModel<D, E> {

	/**
	 * JSON keys shared by toJson and importGraph. Renaming one makes JSON saved before the change
	 * unreadable.
	 */
	private static final String CELLS = "Cells";
	private static final String EDGES = "Edges";
	private static final String DATA = "Data";
	private static final String X = "X";
	private static final String Y = "Y";
	private static final String SOURCE = "Source";
	private static final String SOURCE_IN_OUT = "SourceInOut";
	private static final String TARGET = "Target";
	private static final String TARGET_IN_OUT = "TargetInOut";
	private static final String POINTS = "Points";
	private static final String TYPE = "Type";
	private static final String INDEX = "Index";

	private final CellDataManager<D, E> dataManager;
	/**
	 * The order matters: toJson writes each edge's ends as indexes into this list, and importGraph
	 * reads them back the same way.
	 */
	private final List<Cell<D, E>> cells = new ArrayList<>();
	private final List<Edge<D, E>> edges = new ArrayList<>();
	private final List<GraphViewI<D, E>> views = new ArrayList<>();

	public GraphModel(CellDataManager<D, E> dataManager) {
		this.dataManager = dataManager;
	}

	CellDataManager<D, E> getDataManager() {
		return dataManager;
	}

	/**
	 * The cells in the order they were added (or imported).
	 */
	public List<Cell<D, E>> getCells() {
		// A copy, so callers may go through it while the model changes.
		return Collections.unmodifiableList(new ArrayList<>(cells));
	}

	public List<Edge<D, E>> getEdges() {
		return Collections.unmodifiableList(new ArrayList<>(edges));
	}

	/**
	 * Adds a cell at (0, 0); the data manager gives it its in/outs.
	 */
	public Cell<D, E> addCell(D data) {
		Cell<D, E> cell = new Cell<>(this, data);
		cells.add(cell);
		// The data manager sets the in/outs before the views hear of the cell, so they see its
		// in/outs.
		dataManager.onCellChanged(cell);
		fireStructureChanged(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(), Collections.singletonList(cell));
		return cell;
	}

	/**
	 * Removes the cell and its edges.
	 */
	public void removeCell(Cell<D, E> cell) {
		// A cell of another model, or one already removed, is ignored.
		if (!cells.contains(cell)) {
			return;
		}
		// A fresh list, so detaching edges below does not disturb the loop. An edge between two
		// in/outs of this cell is in it once.
		List<Edge<D, E>> removedEdges = cell.getEdges();
		Set<Cell<D, E>> others = new LinkedHashSet<>();
		for (Edge<D, E> edge : removedEdges) {
			edges.remove(edge);
			detach(edge);
			others.add(edge.getOtherCell(cell));
		}
		cells.remove(cell);
		// An edge from the cell to itself makes the cell its own other end. The removed cell is
		// not told.
		others.remove(cell);
		for (Cell<D, E> other : others) {
			dataManager.onEdgeChanged(other);
		}
		fireStructureChanged(removedEdges, Collections.singletonList(cell), Collections.emptyList(), Collections.emptyList());
	}

	/**
	 * Links an output of the source to an input of the target. Returns null, and changes nothing,
	 * when either id is not an in/out of the right direction on its cell, when either in/out
	 * already holds its maximum of edges, when the same link exists, or when both ends are the
	 * same in/out.
	 */
	public Edge<D, E> addEdge(Cell<D, E> source, CellInOutId sourceId, Cell<D, E> target, CellInOutId targetId) {
		// Both ends must belong to this model.
		if (!cells.contains(source) || !cells.contains(target)) {
			return null;
		}
		Edge<D, E> edge = connect(source, sourceId, target, targetId, null);
		if (edge != null) {
			edges.add(edge);
			dataManager.onEdgeChanged(source);
			// For an edge from a cell to itself, that cell is told once.
			if (target != source) {
				dataManager.onEdgeChanged(target);
			}
			fireStructureChanged(Collections.emptyList(), Collections.emptyList(), Collections.singletonList(edge), Collections.emptyList());
		}
		return edge;
	}

	public void removeEdge(Edge<D, E> edge) {
		// Only edges of this model count, so removing an edge twice does nothing.
		if (!edges.remove(edge)) {
			return;
		}
		detach(edge);
		dataManager.onEdgeChanged(edge.getSource());
		if (edge.getTarget() != edge.getSource()) {
			dataManager.onEdgeChanged(edge.getTarget());
		}
		fireStructureChanged(Collections.singletonList(edge), Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
	}

	/**
	 * Checks and attaches only. It neither lists the edge in the model nor tells anyone, so
	 * importGraph can use it on cells not yet in the model.
	 */
	private Edge<D, E> connect(Cell<D, E> source, CellInOutId sourceId, Cell<D, E> target, CellInOutId targetId, E data) {
		CellInOut out = source.getCellInOut(sourceId);
		CellInOut in = target.getCellInOut(targetId);
		if (out == null || in == null || !out.isOutput() || !in.isInput()) {
			return null;
		}
		// An edge between two different in/outs of the same cell is allowed.
		if (source == target && sourceId.equals(targetId)) {
			return null;
		}
		List<Edge<D, E>> outEdges = source.getEdges(sourceId);
		// The count must be below the maximum. For example, with maxEdges 1 and one edge already
		// there, the link is refused.
		if (outEdges.size() >= out.getMaxEdges() || target.getEdges(targetId).size() >= in.getMaxEdges()) {
			return null;
		}
		// A duplicate would sit on this same output, so only its list is scanned. The source test
		// skips edges where this in/out is the target end.
		for (Edge<D, E> existing : outEdges) {
			if (existing.getSource() == source && existing.getTarget() == target && existing.getTargetId().equals(targetId)) {
				return null;
			}
		}
		// Attached only after every check passes, so a refused link leaves both cells unchanged.
		Edge<D, E> edge = new Edge<>(source, sourceId, target, targetId, data);
		source.attach(sourceId, edge);
		target.attach(targetId, edge);
		return edge;
	}

	private void detach(Edge<D, E> edge) {
		edge.getSource().detach(edge.getSourceId(), edge);
		edge.getTarget().detach(edge.getTargetId(), edge);
	}

	/**
	 * After a cell's data is replaced: the data manager updates the cell and relinks the cells
	 * pointing to it.
	 */
	void onCellDataSet(Cell<D, E> cell) {
		if (!cells.contains(cell)) {
			return;
		}
		// This may replace the in/outs. Edges on in/outs that no longer exist are then removed
		// through removeEdge, which tells their ends.
		dataManager.onCellChanged(cell);
		// The cells linked by the remaining edges are told, because the data of a cell linked to
		// them changed.
		Set<Cell<D, E>> others = new LinkedHashSet<>();
		for (Edge<D, E> edge : cell.getEdges()) {
			others.add(edge.getOtherCell(cell));
		}
		others.remove(cell);
		for (Cell<D, E> other : others) {
			dataManager.onEdgeChanged(other);
		}
	}

	/**
	 * The view is at once sent every element of the model as added.
	 */
	public void addView(GraphViewI<D, E> view) {
		if (!views.contains(view)) {
			views.add(view);
			// The argument order is removed edges, removed cells, removed patterns, added edges,
			// added cells, added patterns.
			view.onModelStructureChanged(Collections.emptyList(), Collections.emptyList(), Collections.emptyList(),
					getEdges(), getCells(), Collections.emptyList());
		}
	}

	/**
	 * The view is sent every element of the model as removed, so it lets go of them.
	 */
	public void removeView(GraphViewI<D, E> view) {
		// The view is dropped before it is sent, so it gets no later changes.
		if (views.remove(view)) {
			view.onModelStructureChanged(getEdges(), getCells(), Collections.emptyList(),
					Collections.emptyList(), Collections.emptyList(), Collections.emptyList());
		}
	}

	private void fireStructureChanged(Collection<Edge<D, E>> removedEdges, Collection<Cell<D, E>> removedCells,
			Collection<Edge<D, E>> addedEdges, Collection<Cell<D, E>> addedCells) {
		// Goes over a copy, so a view may add or remove views during the call.
		for (GraphViewI<D, E> view : new ArrayList<>(views)) {
			view.onModelStructureChanged(removedEdges, removedCells, Collections.emptyList(), addedEdges, addedCells,
					Collections.emptyList());
		}
	}

	/**
	 * Lets the data manager link and check every cell.
	 */
	public void validateGraph() {
		dataManager.validateGraph(this);
	}

	/**
	 * A model with copies of the cells and edges (positions, in/outs and bend points) and no view.
	 * The data objects are shared: give a copied cell new data with setData rather than changing
	 * its data.
	 */
	@Override
	public GraphModel<D, E> clone() {
		// The copy shares the data manager.
		GraphModel<D, E> copy = new GraphModel<>(dataManager);
		Map<Cell<D, E>, Cell<D, E>> copies = new HashMap<>();
		for (Cell<D, E> cell : cells) {
			// Built without addCell, so the data manager is not asked. The in/outs are copied
			// instead, before any edge is attached, so nothing is dropped.
			Cell<D, E> cellCopy = new Cell<>(copy, cell.getData());
			cellCopy.setXY(cell.getX(), cell.getY());
			cellCopy.setCellInOuts(cell.getCellInOuts());
			copies.put(cell, cellCopy);
			copy.cells.add(cellCopy);
		}
		for (Edge<D, E> edge : edges) {
			// Copied without connect's checks or notifications, so the copy keeps exactly the
			// original's links.
			Edge<D, E> edgeCopy = new Edge<>(copies.get(edge.getSource()), edge.getSourceId(), copies.get(edge.getTarget()),
					edge.getTargetId(), edge.getData());
			edgeCopy.setPoints(edge.getPoints());
			edgeCopy.getSource().attach(edgeCopy.getSourceId(), edgeCopy);
			edgeCopy.getTarget().attach(edgeCopy.getTargetId(), edgeCopy);
			copy.edges.add(edgeCopy);
		}
		return copy;
	}

	/**
	 * Replaces the whole graph with the one written by toJson. The factories turn each "Data"
	 * object back into data; an element without "Data" gets null. On any error the model is left
	 * as it was.
	 */
	public void importGraph(JSONObject json, Function<JSONObject, D> cellFactory, Function<JSONObject, E> edgeFactory) throws JSONException {
		// Everything is built into local lists. The model's own lists change only after the last
		// read, so a JSONException leaves the model unchanged.
		List<Cell<D, E>> newCells = new ArrayList<>();
		JSONArray cellsJson = json.getJSONArray(CELLS);
		for (int i = 0; i < cellsJson.length(); i++) {
			JSONObject cellJson = cellsJson.getJSONObject(i);
			D data = cellJson.has(DATA) ? cellFactory.apply(cellJson.getJSONObject(DATA)) : null;
			Cell<D, E> cell = new Cell<>(this, data);
			// A missing X or Y reads as 0.
			cell.setXY(cellJson.optDouble(X, 0), cellJson.optDouble(Y, 0));
			// The in/outs must exist before connect checks the edges against them.
			dataManager.onCellChanged(cell);
			newCells.add(cell);
		}
		List<Edge<D, E>> newEdges = new ArrayList<>();
		JSONArray edgesJson = json.optJSONArray(EDGES);
		// "Edges" may be absent, which gives a graph without edges.
		for (int i = 0; edgesJson != null && i < edgesJson.length(); i++) {
			JSONObject edgeJson = edgesJson.getJSONObject(i);
			// Source and Target are indexes into "Cells". An index outside that array throws.
			Cell<D, E> source = getCell(newCells, edgeJson.getInt(SOURCE), i);
			Cell<D, E> target = getCell(newCells, edgeJson.getInt(TARGET), i);
			E data = edgeJson.has(DATA) ? edgeFactory.apply(edgeJson.getJSONObject(DATA)) : null;
			// The same checks as addEdge apply. An edge over a maximum, in the wrong direction or
			// duplicated rejects the whole import.
			Edge<D, E> edge = connect(source, readId(edgeJson.getJSONObject(SOURCE_IN_OUT)), target,
					readId(edgeJson.getJSONObject(TARGET_IN_OUT)), data);
			if (edge == null) {
				throw new JSONException("Edge " + i + " does not fit the in/outs of its cells");
			}
			List<Point2D> points = new ArrayList<>();
			// "Points" may be absent, which gives a straight line.
			JSONArray pointsJson = edgeJson.optJSONArray(POINTS);
			for (int j = 0; pointsJson != null && j < pointsJson.length(); j++) {
				JSONObject pointJson = pointsJson.getJSONObject(j);
				points.add(new Point2D(pointJson.getDouble(X), pointJson.getDouble(Y)));
			}
			edge.setPoints(points);
			newEdges.add(edge);
		}

		// The old lists are taken before clearing, so the views can be told what went away.
		List<Cell<D, E>> oldCells = getCells();
		List<Edge<D, E>> oldEdges = getEdges();
		cells.clear();
		edges.clear();
		cells.addAll(newCells);
		edges.addAll(newEdges);
		// Runs only once every edge is placed, telling each new cell once.
		for (Cell<D, E> cell : newCells) {
			dataManager.onEdgeChanged(cell);
		}
		// The views get the old elements as removed and the new ones as added in one call.
		fireStructureChanged(oldEdges, oldCells, getEdges(), getCells());
	}

	private static <D, E> Cell<D, E> getCell(List<Cell<D, E>> cells, int index, int edgeIndex) throws JSONException {
		if (index < 0 || index >= cells.size()) {
			throw new JSONException("Edge " + edgeIndex + " refers to a missing cell " + index);
		}
		return cells.get(index);
	}

	/**
	 * Cells are written in order and edges name their ends by that order. The writers turn data
	 * into JSON; null data is left out.
	 */
	public JSONObject toJson(Function<D, JSONObject> cellWriter, Function<E, JSONObject> edgeWriter) throws JSONException {
		JSONArray cellsJson = new JSONArray();
		for (Cell<D, E> cell : cells) {
			JSONObject cellJson = new JSONObject();
			cellJson.put(X, cell.getX());
			cellJson.put(Y, cell.getY());
			if (cell.getData() != null) {
				cellJson.put(DATA, cellWriter.apply(cell.getData()));
			}
			cellsJson.put(cellJson);
		}
		JSONArray edgesJson = new JSONArray();
		for (Edge<D, E> edge : edges) {
			JSONObject edgeJson = new JSONObject();
			edgeJson.put(SOURCE, cells.indexOf(edge.getSource()));
			edgeJson.put(SOURCE_IN_OUT, writeId(edge.getSourceId()));
			edgeJson.put(TARGET, cells.indexOf(edge.getTarget()));
			edgeJson.put(TARGET_IN_OUT, writeId(edge.getTargetId()));
			JSONArray pointsJson = new JSONArray();
			for (Point2D point : edge.getPoints()) {
				pointsJson.put(new JSONObject().put(X, point.getX()).put(Y, point.getY()));
			}
			// Always written, even when empty.
			edgeJson.put(POINTS, pointsJson);
			if (edge.getData() != null) {
				edgeJson.put(DATA, edgeWriter.apply(edge.getData()));
			}
			edgesJson.put(edgeJson);
		}
		JSONObject json = new JSONObject();
		json.put(CELLS, cellsJson);
		json.put(EDGES, edgesJson);
		return json;
	}

	/**
	 * For example, id 2:1 is written as {"Type":2,"Index":1}.
	 */
	private static JSONObject writeId(CellInOutId id) throws JSONException {
		return new JSONObject().put(TYPE, id.getType()).put(INDEX, id.getIndex());
	}

	private static CellInOutId readId(JSONObject json) throws JSONException {
		return new CellInOutId(json.getInt(TYPE), json.getInt(INDEX));
	}
}
