/*
 * Runs GraphModel against Manager, a small CellDataManager whose cell data are plain names, and
 * checks edge rules, validation, JSON round trips and cloning. Manager rebuilds each cell's
 * in/outs when its data change and records in next which cell its output leads to, so the tests
 * can see when the model calls back after links change. The JSON test also registers a bare
 * GraphViewI that records the removed and added cells of each notice, to count the notices sent
 * during an import.
 */
package com.galrolia.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galrolia.utils.lang.Triple;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.geometry.Point2D;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class GraphModelTest {

	/**
	 * The ids Manager gives to the one input and the one output of each cell. The tests address
	 * in/outs only through these two values.
	 */
	static final CellInOutId IN = new CellInOutId(0, 0);
	static final CellInOutId OUT = new CellInOutId(1, 0);

	/**
	 * Cells hold names: "end" has only an input, the others an input needing one edge and an
	 * output taking one; "bad" is invalid data. Links each cell to the name after its output.
	 */
	static class Manager implements CellDataManager<String, Void> {
		/**
		 * For each cell, the data of the cell its output leads to, or null when it leads nowhere.
		 * It is rewritten on every onEdgeChanged, so it shows when the model calls back.
		 */
		final Map<Cell<String, Void>, String> next = new HashMap<>();

		@Override
		public void onEdgeChanged(Cell<String, Void> cell) {
			List<Edge<String, Void>> edges = cell.getEdges(OUT);
			next.put(cell, edges.isEmpty() ? null : edges.get(0).getOtherCell(cell).getData());
		}

		@Override
		public void onCellChanged(Cell<String, Void> cell) {
			List<CellInOut> inOuts = new ArrayList<>();
			inOuts.add(new CellInOut(IN, 1, Integer.MAX_VALUE, true, false));
			if (!"end".equals(cell.getData())) {
				inOuts.add(new CellInOut(OUT, 0, 1, false, true));
			}
			cell.setCellInOuts(inOuts);
			// Called after the in/outs are set, so next is filled even for a cell that has no
			// edges yet.
			onEdgeChanged(cell);
		}

		@Override
		public Set<Triple<CellError, CellInOutId, String>> getDataErrors(String data) {
			// Only the name "bad" yields an error; every other name returns null.
			return "bad".equals(data) ? Collections.singleton(new Triple<>(CellError.INVALID_DATA, null, "bad data")) : null;
		}

		@Override
		public void validateGraph(GraphModel<String, Void> graph) {
			// Asks each cell to check its own errors. Nothing here looks for cycles, which the
			// second test relies on.
			for (Cell<String, Void> cell : graph.getCells()) {
				cell.checkErrors();
			}
		}
	}

	/**
	 * Reduces a cell's errors to their kinds, so assertions ignore messages and ids.
	 */
	static Set<CellError> kinds(Cell<String, Void> cell) {
		Set<CellError> kinds = new HashSet<>();
		for (Triple<CellError, CellInOutId, String> error : cell.getErrors()) {
			kinds.add(error.getFirst());
		}
		return kinds;
	}

	@Test
	void edgesGoFromAnOutputToAnInputWithinTheirLimits() {
		Manager manager = new Manager();
		GraphModel<String, Void> graph = new GraphModel<>(manager);
		Cell<String, Void> a = graph.addCell("a");
		Cell<String, Void> b = graph.addCell("b");
		Cell<String, Void> c = graph.addCell("c");

		Edge<String, Void> ab = graph.addEdge(a, OUT, b, IN);
		assertNotNull(ab);
		assertSame(b, ab.getOtherCell(a));
		assertEquals("b", manager.next.get(a));

		// Each refused link returns null instead of throwing, and the edge count of 1 confirms
		// none of them was added.
		assertNull(graph.addEdge(a, OUT, c, IN), "an output taking one edge is full");
		assertNull(graph.addEdge(b, IN, c, IN), "an edge starts at an output");
		assertNull(graph.addEdge(b, OUT, c, OUT), "an edge ends at an input");
		assertEquals(1, graph.getEdges().size());

		// New data without an output drops the edge leaving it.
		a.setData("end");
		assertTrue(graph.getEdges().isEmpty());
		assertTrue(b.getEdges(IN).isEmpty());
		assertNull(manager.next.get(a));

		Edge<String, Void> bc = graph.addEdge(b, OUT, c, IN);
		assertNotNull(bc);
		// Removing the target of b's only output edge makes the model call back for b, so next for
		// b goes back to null.
		graph.removeCell(c);
		assertTrue(graph.getEdges().isEmpty());
		assertNull(manager.next.get(b), "the cell before a removed cell is relinked");
	}

	@Test
	void validationReportsUnconnectedInputsAndBadDataButNotCycles() {
		GraphModel<String, Void> graph = new GraphModel<>(new Manager());
		Cell<String, Void> a = graph.addCell("a");
		Cell<String, Void> b = graph.addCell("b");
		Cell<String, Void> loose = graph.addCell("bad");
		graph.addEdge(a, OUT, b, IN);
		graph.addEdge(b, OUT, a, IN);

		// The loose "bad" cell has no incoming edge, so it gets MISSING_EDGE on IN and also
		// INVALID_DATA. a and b feed each other in a cycle and still have no errors.
		graph.validateGraph();

		assertTrue(a.getErrors().isEmpty());
		assertTrue(b.getErrors().isEmpty());
		assertEquals(Set.of(CellError.MISSING_EDGE, CellError.INVALID_DATA), kinds(loose));
		for (Triple<CellError, CellInOutId, String> error : loose.getErrors()) {
			if (error.getFirst() == CellError.MISSING_EDGE) {
				assertEquals(IN, error.getSecond());
			}
		}
		// From a, the map holds a at 0 and b at 1; following the edge from b back to a neither
		// adds a again nor changes its 0.
		assertEquals(Map.of(a, 0, b, 1), GraphModelUtils.getCellAccessibilityMap(a));
	}

	@Test
	void jsonRoundTripRebuildsCellsEdgesAndBends() {
		GraphModel<String, Void> graph = new GraphModel<>(new Manager());
		Cell<String, Void> a = graph.addCell("a");
		Cell<String, Void> end = graph.addCell("end");
		a.setXY(10, 20);
		end.setXY(30, 40);
		graph.addEdge(a, OUT, end, IN).setPoints(List.of(new Point2D(15, 25)));

		// Each cell is written as an object with its name under "Name"; edge data are written as
		// null.
		JSONObject json = graph.toJson(name -> new JSONObject().put("Name", name), none -> null);

		Manager manager = new Manager();
		GraphModel<String, Void> copy = new GraphModel<>(manager);
		// The copy already holds "old", so the import has to remove a cell as well as add two.
		copy.addCell("old");
		List<Collection<?>> seen = new ArrayList<>();
		copy.addView(new GraphViewI<String, Void>() {
			@Override
			public void onModelStructureChanged(Collection<Edge<String, Void>> removedEdges, Collection<Cell<String, Void>> removedCells,
					Collection<PatternCell<String, Void>> removedPatterns, Collection<Edge<String, Void>> addedEdges,
					Collection<Cell<String, Void>> addedCells, Collection<PatternCell<String, Void>> addedPatterns) {
				seen.add(removedCells);
				seen.add(addedCells);
			}

			@Override
			public GraphModel<String, Void> getGraphModel() {
				return null;
			}

			@Override
			public void setGraphModel(GraphModel<String, Void> model) {
			}
		});
		// Drops whatever was recorded during setup, so only notices from the import remain.
		seen.clear();

		// Parsed again from text, so the import reads a fresh object and not the one toJson built.
		copy.importGraph(new JSONObject(json.toString()), cellJson -> cellJson.getString("Name"), edgeJson -> null);

		List<Cell<String, Void>> cells = copy.getCells();
		assertEquals(List.of("a", "end"), List.of(cells.get(0).getData(), cells.get(1).getData()));
		assertEquals(30, cells.get(1).getX());
		assertEquals(40, cells.get(1).getY());
		Edge<String, Void> edge = copy.getEdges().get(0);
		assertSame(cells.get(1), edge.getTarget());
		assertEquals(OUT, edge.getSourceId());
		assertEquals(List.of(new Point2D(15, 25)), edge.getPoints());
		// After the import, Manager has relinked the first cell to "end".
		assertEquals("end", manager.next.get(cells.get(0)));
		// Two entries mean a single notice, holding one removed cell and two added ones.
		assertEquals(2, seen.size(), "one notice for the whole import");
		assertEquals(1, seen.get(0).size());
		assertEquals(2, seen.get(1).size());

		// An edge naming a missing cell is refused and the model stays as it was.
		json.getJSONArray("Edges").getJSONObject(0).put("Target", 5);
		// Target 5 names no cell in the list, so importGraph throws JSONException.
		assertThrows(JSONException.class, () -> copy.importGraph(json, cellJson -> cellJson.getString("Name"), edgeJson -> null));
		// Same cells as before the failed import, so nothing of it was applied.
		assertEquals(cells, copy.getCells());
	}

	@Test
	void cloneCopiesTheStructureAndLeavesTheOriginalCellsAlone() {
		GraphModel<String, Void> graph = new GraphModel<>(new Manager());
		Cell<String, Void> a = graph.addCell("a");
		graph.addEdge(a, OUT, graph.addCell("end"), IN);

		GraphModel<String, Void> copy = graph.clone();
		// Changing the copy's first cell leaves a unchanged, so the clone has cells of its own.
		copy.getCells().get(0).setData("changed");

		assertEquals("a", a.getData());
		assertEquals(1, copy.getEdges().size());
		// The copied edge joins the copy's cells, not the original ones.
		assertSame(copy.getCells().get(1), copy.getEdges().get(0).getOtherCell(copy.getCells().get(0)));
	}
}
