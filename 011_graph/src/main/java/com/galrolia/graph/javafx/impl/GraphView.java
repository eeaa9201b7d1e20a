/*
 * Draws a graph model on a scrollable pane and turns mouse and key events into edits of that
 * model. The model reports structural changes through onModelStructureChanged, which keeps
 * cellViews and edgeViews in step with it; subclasses build each view through createCellView and
 * createEdgeView, and views call back into getAnchorNode, refreshEdgeViews and toContainer to
 * place their edges. The mouse filters on the container act by edit mode. MOVE_CELL selects and
 * drags cells. The two draw modes share drawSource, drawPoints and the preview drawLine until
 * endDrawing asks the model for an edge or cancelDrawing resets all three. The selection is held
 * as one model element plus the node that carries the "selected" pseudo-class.
 */
package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.Cell;
import com.galrolia.graph.CellInOutId;
import com.galrolia.graph.Edge;
import com.galrolia.graph.GraphModel;
import com.galrolia.graph.GraphViewI;
import com.galrolia.graph.PatternCell;
import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.css.PseudoClass;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.control.ScrollPane;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Polyline;

/**
 * Editor of a graph model: cells and edges are drawn on a scrollable surface and edited with the
 * mouse according to the edit mode. A click selects a cell or an edge; Delete removes it, Escape
 * or a right click drops the edge being drawn. Subclasses make the views of cells and edges.
 */
public abstract class GraphView<D, E> extends BorderPane implements GraphViewI<D, E> {

	/**
	 * Lets a stylesheet style the node of the selected cell or edge with the :selected
	 * pseudo-class; select is the only place that sets or clears it.
	 */
	private static final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");

	private GraphModel<D, E> model;
	private final Pane container = new Pane();
	/**
	 * Insertion-ordered, so findCellView, findEdgeView and findAnchor scan views in the order they
	 * were added; for anchors of equal area, the one found first wins.
	 */
	private final Map<Cell<D, E>, GraphCellJavafxView<D, E>> cellViews = new LinkedHashMap<>();
	private final Map<Edge<D, E>, GraphEdgeJavafxView<D, E>> edgeViews = new LinkedHashMap<>();
	private final ObjectProperty<GraphEditMode> editMode = new SimpleObjectProperty<>(GraphEditMode.MOVE_CELL);

	/**
	 * The selected Cell or Edge, or null. It changes only through select, together with
	 * selectedNode, the node that carries the pseudo-class.
	 */
	private Object selected;
	private Node selectedNode;

	/**
	 * Set by a press on a cell in MOVE_CELL and cleared on every release. dragOffset is the press
	 * point minus the cell's x/y, so the cell keeps its grip point instead of jumping to the
	 * cursor.
	 */
	private Cell<D, E> draggedCell;
	private Point2D dragOffset;

	/** Start of the edge being drawn; null when none is. */
	private Anchor<D, E> drawSource;
	/**
	 * Bends added by clicks on empty space in polyline mode, in container coordinates; endDrawing
	 * copies them onto the new edge.
	 */
	private final List<Point2D> drawPoints = new ArrayList<>();
	/**
	 * Preview of the edge being drawn. It is in the container only while drawSource is set.
	 */
	private final Polyline drawLine = new Polyline();

	public GraphView(GraphModel<D, E> model) {
		container.getStyleClass().add("graphElemContainer");
		ScrollPane scrollPane = new ScrollPane(container);
		// The surface fills at least the visible area, so clicks on empty space reach it.
		container.minWidthProperty().bind(Bindings.createDoubleBinding(() -> scrollPane.getViewportBounds().getWidth(), scrollPane.viewportBoundsProperty()));
		container.minHeightProperty().bind(Bindings.createDoubleBinding(() -> scrollPane.getViewportBounds().getHeight(), scrollPane.viewportBoundsProperty()));
		setCenter(scrollPane);
		getStyleClass().add("graphView");

		drawLine.getStyleClass().add("graphEdgeDrawing");
		// Mouse-transparent, so picks and bounds tests go through the preview line to the anchors
		// and cells under it.
		drawLine.setMouseTransparent(true);

		// Filters run in the capture phase, before the handlers of the cells inside the container,
		// so consuming an event here keeps a drawing click from also reaching a cell.
		container.addEventFilter(MouseEvent.MOUSE_PRESSED, this::onMousePressed);
		container.addEventFilter(MouseEvent.MOUSE_DRAGGED, this::onMouseDragged);
		container.addEventFilter(MouseEvent.MOUSE_RELEASED, this::onMouseReleased);
		container.addEventFilter(MouseEvent.MOUSE_MOVED, this::onMouseMoved);
		// Key events need focus; onMousePressed requests it, so Delete and Escape arrive after any
		// click on the surface.
		addEventHandler(KeyEvent.KEY_PRESSED, this::onKeyPressed);
		// Switching mode in the middle of a drawing drops it, so an edge started in one mode is
		// never finished under the rules of another.
		editMode.addListener((obs, ov, nv) -> cancelDrawing());

		setGraphModel(model);
	}

	protected abstract GraphCellJavafxView<D, E> createCellView(Cell<D, E> cell);

	protected abstract GraphEdgeJavafxView<D, E> createEdgeView(Edge<D, E> edge);

	@Override
	public GraphModel<D, E> getGraphModel() {
		return model;
	}

	@Override
	public void setGraphModel(GraphModel<D, E> model) {
		// Detaches from the old model before taking the new one, and drops any drawing whose
		// source belongs to the old model's cells.
		if (this.model != null) {
			this.model.removeView(this);
		}
		cancelDrawing();
		this.model = model;
		if (model != null) {
			model.addView(this);
		}
	}

	/**
	 * The drawing surface; cells are placed at their positions in its coordinates.
	 */
	public Pane getGraphElemContainer() {
		return container;
	}

	public ObjectProperty<GraphEditMode> editModeProperty() {
		return editMode;
	}

	public GraphEditMode getEditMode() {
		return editMode.get();
	}

	public void setEditMode(GraphEditMode mode) {
		editMode.set(mode);
	}

	@Override
	public void onModelStructureChanged(Collection<Edge<D, E>> removedEdges, Collection<Cell<D, E>> removedCells,
			Collection<PatternCell<D, E>> removedPatterns, Collection<Edge<D, E>> addedEdges,
			Collection<Cell<D, E>> addedCells, Collection<PatternCell<D, E>> addedPatterns) {
		// Removals are handled before additions, and added cells before added edges, so every edge
		// view is built when the views of its cells are already in cellViews, where getAnchorNode
		// looks them up.
		for (Edge<D, E> edge : removedEdges) {
			GraphEdgeJavafxView<D, E> view = edgeViews.remove(edge);
			if (view != null) {
				view.clear();
				container.getChildren().remove(view.getNode());
			}
			// Drops the selection when the selected element leaves the model, so a later Delete
			// cannot ask the model to remove it again.
			if (selected == edge) {
				select(null, null);
			}
		}
		for (Cell<D, E> cell : removedCells) {
			GraphCellJavafxView<D, E> view = cellViews.remove(cell);
			if (view != null) {
				view.clear();
				container.getChildren().remove(view.getNode());
			}
			if (selected == cell) {
				select(null, null);
			}
			// Abandons a drawing whose source cell is gone; otherwise updateDrawLine would keep
			// measuring an anchor node that is no longer on the surface.
			if (drawSource != null && drawSource.cell == cell) {
				cancelDrawing();
			}
		}
		for (Cell<D, E> cell : addedCells) {
			GraphCellJavafxView<D, E> view = createCellView(cell);
			cellViews.put(cell, view);
			container.getChildren().add(view.getNode());
			view.onLayoutChanged();
		}
		for (Edge<D, E> edge : addedEdges) {
			GraphEdgeJavafxView<D, E> view = createEdgeView(edge);
			edgeViews.put(edge, view);
			// Edges go under the cells.
			container.getChildren().add(0, view.getNode());
		}
	}

	/**
	 * The node where the edges of this in/out of the cell are attached: its anchor, or the whole
	 * cell when it has none. Null when the cell has no view.
	 */
	Node getAnchorNode(Cell<D, E> cell, CellInOutId id, boolean input) {
		// Null for a cell that has no view in this editor.
		GraphCellJavafxView<D, E> view = cellViews.get(cell);
		if (view == null) {
			return null;
		}
		for (Pair<CellInOutId, Node> anchor : input ? view.getInputAnchors() : view.getOutputAnchors()) {
			if (anchor.getFirst().equals(id)) {
				return anchor.getSecond();
			}
		}
		// No anchor with this id: the edge attaches to the cell's whole node.
		return view.getNode();
	}

	/**
	 * Lets the edges of the cell find their anchors again.
	 */
	void refreshEdgeViews(Cell<D, E> cell) {
		// Edges of the cell that have no view yet are skipped.
		for (Edge<D, E> edge : cell.getEdges()) {
			GraphEdgeJavafxView<D, E> view = edgeViews.get(edge);
			if (view != null) {
				view.onLayoutChanged();
			}
		}
	}

	/**
	 * Bounds of the node in the surface's coordinates.
	 */
	Bounds toContainer(Node node) {
		// Goes through scene coordinates, so any transform or scroll between the node and the
		// container is taken into account; the result is in the space of cell positions and bends.
		return container.sceneToLocal(node.localToScene(node.getBoundsInLocal()));
	}

	private void onMousePressed(MouseEvent event) {
		// Focus is taken first, even when the press is then ignored, so keyboard shortcuts work
		// after any click.
		requestFocus();
		if (model == null) {
			return;
		}
		// A right click only drops the edge being drawn. It never selects, drags or starts an
		// edge.
		if (event.getButton() == MouseButton.SECONDARY) {
			cancelDrawing();
			return;
		}
		// The press point in container coordinates, the space used by cell x/y and by edge bends.
		Point2D point = container.sceneToLocal(event.getSceneX(), event.getSceneY());
		switch (getEditMode()) {
		case MOVE_CELL:
			// A cell under the pointer wins over an edge. A click on empty space selects null,
			// which clears the selection.
			GraphCellJavafxView<D, E> cellView = findCellView(event);
			if (cellView != null) {
				select(cellView.getCell(), cellView.getNode());
				draggedCell = cellView.getCell();
				// With the cell at (100, 50) and the press at (120, 80), the offset is (20, 30).
				dragOffset = point.subtract(draggedCell.getX(), draggedCell.getY());
			} else {
				GraphEdgeJavafxView<D, E> edgeView = findEdgeView(event);
				select(edgeView == null ? null : edgeView.getEdge(), edgeView == null ? null : edgeView.getNode());
			}
			break;
		case DRAW_LINE_EDGE:
			// A press only starts a straight edge if it lands on an output anchor; onMouseReleased
			// ends it.
			startDrawing(event, point);
			break;
		case DRAW_POLYLINE_EDGE:
			// The first press must hit an output. Later presses either end the edge on an input
			// or, anywhere else, add a bend at the press point.
			if (drawSource == null) {
				startDrawing(event, point);
			} else {
				if (!endDrawing(event)) {
					drawPoints.add(point);
					updateDrawLine(point);
				}
				// Consumed even when only a bend was added, so the press does not also reach a
				// cell below it.
				event.consume();
			}
			break;
		}
	}

	private void onMouseDragged(MouseEvent event) {
		Point2D point = container.sceneToLocal(event.getSceneX(), event.getSceneY());
		if (getEditMode() == GraphEditMode.MOVE_CELL && draggedCell != null) {
			// The position is clamped at 0 so cells never get negative coordinates. With offset
			// (20, 30) and the pointer at (10, 100), the cell goes to (max(0, -10), 70) = (0, 70).
			draggedCell.setXY(Math.max(0, point.getX() - dragOffset.getX()), Math.max(0, point.getY() - dragOffset.getY()));
			event.consume();
		} else if (drawSource != null) {
			// In both draw modes the preview follows the drag.
			updateDrawLine(point);
			event.consume();
		}
	}

	private void onMouseReleased(MouseEvent event) {
		// Cleared on every release, whatever the mode, so a later drag cannot move the previous
		// cell.
		draggedCell = null;
		if (getEditMode() == GraphEditMode.DRAW_LINE_EDGE && drawSource != null) {
			// A straight edge is one press, drag and release. endDrawing links it when the release
			// is on an input; cancelDrawing then drops the preview in every case, including a
			// release elsewhere.
			endDrawing(event);
			cancelDrawing();
			event.consume();
		}
	}

	private void onMouseMoved(MouseEvent event) {
		// The preview also follows plain moves, which polyline drawing needs between its clicks.
		if (drawSource != null) {
			updateDrawLine(container.sceneToLocal(event.getSceneX(), event.getSceneY()));
		}
	}

	private void onKeyPressed(KeyEvent event) {
		if (event.getCode() == KeyCode.ESCAPE) {
			cancelDrawing();
		} else if ((event.getCode() == KeyCode.DELETE || event.getCode() == KeyCode.BACK_SPACE) && model != null) {
			// Backspace also deletes. With nothing selected the key only clears the selection.
			if (selected instanceof Cell) {
				model.removeCell(cellOf(selected));
			} else if (selected instanceof Edge) {
				model.removeEdge(edgeOf(selected));
			}
			select(null, null);
			event.consume();
		}
	}

	/**
	 * The generic arguments cannot be checked at run time. selected only ever receives a cell or
	 * an edge taken from this editor's own views, through select.
	 */
	@SuppressWarnings("unchecked")
	private Cell<D, E> cellOf(Object elem) {
		return (Cell<D, E>) elem;
	}

	@SuppressWarnings("unchecked")
	private Edge<D, E> edgeOf(Object elem) {
		return (Edge<D, E>) elem;
	}

	private void startDrawing(MouseEvent event, Point2D point) {
		// Only output anchors can start an edge (input is false).
		Anchor<D, E> anchor = findAnchor(event, false);
		if (anchor != null) {
			drawSource = anchor;
			drawPoints.clear();
			// Pane refuses a child it already holds, so the preview line is added only when it is
			// absent.
			if (!container.getChildren().contains(drawLine)) {
				container.getChildren().add(drawLine);
			}
			updateDrawLine(point);
			event.consume();
		}
	}

	/**
	 * Links the edge being drawn to the input under the mouse, if any; true when it did.
	 */
	private boolean endDrawing(MouseEvent event) {
		Anchor<D, E> target = findAnchor(event, true);
		if (target == null) {
			return false;
		}
		// The model may refuse the link and return null, as the tests show for a full output or a
		// wrong direction. Drawing still ends and true is returned, so the click does not become a
		// bend.
		Edge<D, E> edge = model.addEdge(drawSource.cell, drawSource.id, target.cell, target.id);
		// Bends are set only when some were clicked; a straight edge keeps the model's own points.
		if (edge != null && !drawPoints.isEmpty()) {
			edge.setPoints(drawPoints);
		}
		cancelDrawing();
		return true;
	}

	/**
	 * Resets all drawing state and takes the preview off the surface. It can be called when
	 * nothing is being drawn.
	 */
	private void cancelDrawing() {
		drawSource = null;
		drawPoints.clear();
		drawLine.getPoints().clear();
		container.getChildren().remove(drawLine);
	}

	private void updateDrawLine(Point2D end) {
		// Polyline points are a flat x, y list from the centre of the source anchor, through the
		// bends, to the end point. With the centre at (50, 40), one bend at (80, 40) and the
		// pointer at (120, 90), the list is [50, 40, 80, 40, 120, 90].
		Bounds bounds = toContainer(drawSource.node);
		List<Double> points = new ArrayList<>();
		points.add(bounds.getCenterX());
		points.add(bounds.getCenterY());
		for (Point2D point : drawPoints) {
			points.add(point.getX());
			points.add(point.getY());
		}
		points.add(end.getX());
		points.add(end.getY());
		drawLine.getPoints().setAll(points);
	}

	/**
	 * The old node is unmarked before the new one is marked, so at most one node carries the
	 * pseudo-class.
	 */
	private void select(Object elem, Node node) {
		if (selectedNode != null) {
			selectedNode.pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, false);
		}
		selected = elem;
		selectedNode = node;
		if (node != null) {
			node.pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, true);
		}
	}

	private GraphCellJavafxView<D, E> findCellView(MouseEvent event) {
		// Walks from the picked node up through its parents until the container, so a click on a
		// label inside a cell still finds the cell's root node. Each ancestor is compared with
		// every view.
		for (Node node = event.getPickResult().getIntersectedNode(); node != null && node != container; node = node.getParent()) {
			for (GraphCellJavafxView<D, E> view : cellViews.values()) {
				if (view.getNode() == node) {
					return view;
				}
			}
		}
		return null;
	}

	private GraphEdgeJavafxView<D, E> findEdgeView(MouseEvent event) {
		// Same walk for edges; onMousePressed tries cells first, so a cell drawn over an edge
		// takes the click.
		for (Node node = event.getPickResult().getIntersectedNode(); node != null && node != container; node = node.getParent()) {
			for (GraphEdgeJavafxView<D, E> view : edgeViews.values()) {
				if (view.getNode() == node) {
					return view;
				}
			}
		}
		return null;
	}

	/**
	 * The smallest input (or output) anchor under the mouse, found by bounds so that it also works
	 * while a drag holds the mouse.
	 */
	private Anchor<D, E> findAnchor(MouseEvent event, boolean input) {
		// Scans every output or input anchor of every cell and keeps the one with the smallest
		// area that holds the pointer.
		Anchor<D, E> found = null;
		double foundArea = Double.MAX_VALUE;
		for (GraphCellJavafxView<D, E> view : cellViews.values()) {
			for (Pair<CellInOutId, Node> anchor : input ? view.getInputAnchors() : view.getOutputAnchors()) {
				Node node = anchor.getSecond();
				Bounds bounds = node.localToScene(node.getBoundsInLocal());
				// Invisible anchors are skipped. Bounds and pointer are both in scene coordinates,
				// so scrolling does not matter, and the test does not rely on the pick result.
				if (node.isVisible() && bounds.contains(event.getSceneX(), event.getSceneY())) {
					double area = bounds.getWidth() * bounds.getHeight();
					// Strict comparison: a 10×10 anchor (area 100) inside a 100×50 one (area 5000)
					// is chosen, and of two with equal area the first one scanned stays.
					if (area < foundArea) {
						found = new Anchor<>(view.getCell(), anchor.getFirst(), node);
						foundArea = area;
					}
				}
			}
		}
		return found;
	}

	/**
	 * What a drawing end needs: the cell and in/out the model links, and the node the preview line
	 * starts from.
	 */
	private record Anchor<D, E>(Cell<D, E> cell, CellInOutId id, Node node) {
	}
}
