/*
 * Holds the cells and edges of a graph and tells every registered FenneVioView about each
 * structural change. Each change calls onModelStructureChanged on all views with four lists:
 * removed edges, removed cells, added edges and added cells. A null list means nothing of that
 * kind changed. fromJson and toJson use the same object shape, with a "cells" array and an "edges"
 * array. Views register themselves through addView, and changes made before that are only picked
 * up when a view re-reads the full lists.
 */
package fenneVio.prototype.graph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fenneVio.cells.MicroscopeCell;
import fenneVio.edges.Edge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FenneVioModel {

        private static final String CELLS = "cells";
        private static final String EDGES = "edges";
        /**
         * Edits happen in place, except in fromJson, which swaps in new lists.
         */
        private List<ICell> allCells;
        private List<IEdge> allEdges;
        /**
         * Filled and emptied by FenneVioView.setModel, so a view only gets change calls while it
         * shows this model.
         */
        private List<FenneVioView> views;

        public FenneVioModel() {
                this.allCells = new ArrayList<>();
                this.allEdges = new ArrayList<>();
                this.views = new ArrayList<>();
        }

        public FenneVioModel(JSONObject json) throws JSONException {
                this();

                fromJson(json);
        }

        public void fromJson(JSONObject json) throws JSONException {
                // The old lists are kept so that views can be told to drop exactly what they show
                // now.
                List<ICell> oldCells = allCells;
                List<IEdge> oldEdges = allEdges;

                // The new lists replace the old ones before parsing starts. If parsing throws, the
                // model holds whatever was read so far, and the views still show the old graph.
                allCells = new ArrayList<>();
                allEdges = new ArrayList<>();

                // A missing key throws before any view is told.
                JSONArray allCellsJson = json.getJSONArray(CELLS);
                for (int i = 0; i < allCellsJson.length(); i++) {
                        JSONObject cellJson = allCellsJson.getJSONObject(i);
                        MicroscopeCell cell = new MicroscopeCell(cellJson);
                        allCells.add(cell);
                }

                // Edges are read only after every cell is in allCells, and each Edge is built with
                // this model.
                JSONArray edges = json.getJSONArray(EDGES);
                for (int i = 0; i < edges.length(); i++) {
                        JSONObject tempEdgeJson = edges.getJSONObject(i);
                        IEdge tempEdge = new Edge(tempEdgeJson, this);
                        allEdges.add(tempEdge);
                }
                // Every old element counts as removed and every new one as added, so the views
                // rebuild the whole graph.
                fireStructureChangedListener(oldEdges, oldCells, allEdges, allCells);
        }

        public void clear() {
                // Copies are taken first, because the clear calls below empty the very lists that
                // would otherwise be passed as removed.
                List<IEdge> removedEdges = new ArrayList<>(allEdges);
                List<ICell> removedCells = new ArrayList<>(allCells);

                allCells.clear();
                allEdges.clear();

                fireStructureChangedListener(removedEdges, removedCells, null, null);
        }

        public List<ICell> getAllCells() {
                // Read-only but live: the list reflects later changes to the model. fromJson swaps
                // the list, so a list taken earlier keeps the old cells.
                return Collections.unmodifiableList(allCells);
        }

        public List<IEdge> getAllEdges() {
                return Collections.unmodifiableList(allEdges);
        }

        public void addCell(ICell cell) {
                if (cell == null) {
                        throw new IllegalArgumentException("Cannot add a null cell");
                }
                // There is no duplicate check, so the same cell can be added twice.
                allCells.add(cell);
                fireStructureChangedListener(null, null, null, Collections.singletonList(cell));
        }

        private void fireStructureChangedListener(List<IEdge> removedEdges, List<ICell> removedCells, List<IEdge> addedEdges, List<ICell> addedCells) {
                for (FenneVioView view : views) {
                        view.onModelStructureChanged(removedEdges, removedCells, addedEdges, addedCells);
                }
        }

        public void removeCell(ICell cell) {
                if (cell == null) {
                        throw new IllegalArgumentException("Cannot remove a null cell");
                }
                // For each source cell, every one of this cell's source edges is detached from
                // that cell and taken out of allEdges. The destination side is handled the same
                // way below.
                allCells.remove(cell);

                List<IEdge> sourceEdges = cell.getSourceEdges();
                List<IEdge> removedEdges = new ArrayList<>();
                for (ICell src : cell.getSourceCells()) {
                        for (IEdge edge : sourceEdges) {
                                src.removeDestinationEdge(edge);
                                removedEdges.add(edge);
                                allEdges.remove(edge);
                        }
                }

                List<IEdge> destinationEdges = cell.getDestinationEdges();
                for (ICell dest : cell.getDestinationCells()) {
                        for (IEdge edge : destinationEdges) {
                                dest.removeSourceEdge(edge);
                                removedEdges.add(edge);
                                allEdges.remove(edge);
                        }
                }

                fireStructureChangedListener(removedEdges, Collections.singletonList(cell), null, null);
        }

        public void addEdge(IEdge edge) {
                if (edge == null) {
                        throw new IllegalArgumentException("Cannot add a null edge");
                }
                allEdges.add(edge);
                // Both end cells refresh their light, so their look matches the new connection
                // before views are told.
                edge.getCell1().updateLight();
                edge.getCell2().updateLight();
                fireStructureChangedListener(null, null, Collections.singletonList(edge), null);
        }

        public void removeEdge(IEdge edge) {
                if (edge == null) {
                        throw new IllegalArgumentException("Cannot remove a null edge");
                }
                allEdges.remove(edge);

                // The edge is removed from both the source and destination lists of both cells, so
                // its direction on each cell does not matter.
                edge.getCell1().removeDestinationEdge(edge);
                edge.getCell1().removeSourceEdge(edge);
                edge.getCell2().removeDestinationEdge(edge);
                edge.getCell2().removeSourceEdge(edge);

                // The lights are refreshed after unlinking, so they reflect the cells' remaining
                // edges.
                edge.getCell1().updateLight();
                edge.getCell2().updateLight();

                fireStructureChangedListener(Collections.singletonList(edge), null, null, null);
        }

        public void addView(FenneVioView view) {
                views.add(view);
        }

        public void removeView(FenneVioView view) {
                views.remove(view);
        }

        /**
         * Writes cells and edges as arrays, as fromJson reads them.
         */
        public JSONObject toJson() throws JSONException {
                // Elements are written in list order, so an export followed by fromJson keeps that
                // order.
                JSONObject json = new JSONObject();
                JSONArray cellsJson = new JSONArray();
                for (ICell cell : allCells) {
                        cellsJson.put(cell.toJson());
                }
                json.put(CELLS, cellsJson);
                JSONArray edgesJson = new JSONArray();
                for (IEdge edge : allEdges) {
                        edgesJson.put(edge.toJson());
                }
                json.put(EDGES, edgesJson);
                return json;
        }
}
