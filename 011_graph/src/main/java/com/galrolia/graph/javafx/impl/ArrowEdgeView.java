/*
 * Draws one edge as a polyline plus a triangular head. onLayoutChanged asks the GraphView for the
 * anchor nodes of the edge's source and target in/outs. It then listens to each anchor's scene
 * transform and local bounds, so any move or resize of an anchor reruns update. update maps both
 * anchor bounds into the container's coordinates and builds the path centre, bend points, centre.
 * It then clips each end of that path to its anchor's border.
 */
package com.galrolia.graph.javafx.impl;

import com.galrolia.graph.Edge;
import com.galrolia.graph.GraphElem;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Polygon;
import javafx.scene.shape.Polyline;

/**
 * An edge drawn as a line, through its bend points, from the border of its source anchor to the
 * border of its target anchor, ending in an arrow head. It follows the anchors as they move.
 */
public class ArrowEdgeView<D, E> implements GraphEdgeJavafxView<D, E> {

	private static final double ARROW_LENGTH = 10;
	private static final double ARROW_HALF_WIDTH = 5;

	private final GraphView<D, E> graphView;
	private final Edge<D, E> edge;
	private final Group group = new Group();
	private final Polyline line = new Polyline();
	private final Polygon arrow = new Polygon();
	/**
	 * One listener instance serves both anchors and both properties, so unwatch removes exactly
	 * what watch added.
	 */
	private final ChangeListener<Object> anchorListener = (obs, ov, nv) -> update();
	private Node sourceNode;
	private Node targetNode;

	public ArrowEdgeView(GraphView<D, E> graphView, Edge<D, E> edge) {
		this.graphView = graphView;
		this.edge = edge;
		line.setStrokeWidth(2);
		line.getStyleClass().add("graphEdgeLine");
		arrow.getStyleClass().add("graphEdgeArrow");
		group.getStyleClass().add("graphEdge");
		group.getChildren().addAll(line, arrow);
		edge.addView(this);
		onLayoutChanged();
	}

	@Override
	public Edge<D, E> getEdge() {
		return edge;
	}

	@Override
	public Node getNode() {
		return group;
	}

	@Override
	public void onDataChanged(GraphElem<E> elem) {
		// Nothing of the edge data is drawn.
	}

	@Override
	public void onLayoutChanged() {
		Node newSource = graphView.getAnchorNode(edge.getSource(), edge.getSourceId(), false);
		Node newTarget = graphView.getAnchorNode(edge.getTarget(), edge.getTargetId(), true);
		// Listeners move only when an anchor node is replaced, so each watched node carries them
		// once; the null anchor of a missing end is ignored by both watch and unwatch.
		if (newSource != sourceNode) {
			unwatch(sourceNode);
			sourceNode = watch(newSource);
		}
		if (newTarget != targetNode) {
			unwatch(targetNode);
			targetNode = watch(newTarget);
		}
		update();
	}

	@Override
	public void clear() {
		// Leaves the edge first, then drops the anchor listeners so the anchors no longer call
		// update on this view.
		GraphEdgeJavafxView.super.clear();
		unwatch(sourceNode);
		unwatch(targetNode);
		sourceNode = null;
		targetNode = null;
	}

	private Node watch(Node node) {
		if (node != null) {
			node.localToSceneTransformProperty().addListener(anchorListener);
			node.boundsInLocalProperty().addListener(anchorListener);
		}
		return node;
	}

	private void unwatch(Node node) {
		if (node != null) {
			node.localToSceneTransformProperty().removeListener(anchorListener);
			node.boundsInLocalProperty().removeListener(anchorListener);
		}
	}

	private void update() {
		// With an end that has no anchor, nothing is drawn; the old points are cleared so a stale
		// line does not stay on screen.
		if (sourceNode == null || targetNode == null) {
			line.getPoints().clear();
			arrow.getPoints().clear();
			return;
		}
		Bounds sourceBounds = graphView.toContainer(sourceNode);
		Bounds targetBounds = graphView.toContainer(targetNode);
		List<Point2D> path = new ArrayList<>();
		path.add(new Point2D(sourceBounds.getCenterX(), sourceBounds.getCenterY()));
		path.addAll(edge.getPoints());
		path.add(new Point2D(targetBounds.getCenterX(), targetBounds.getCenterY()));
		// The path always holds at least the two centres, so indices 1 and last - 1 exist.
		int last = path.size() - 1;
		// The source is clipped first, toward its next point; with no bend points that is the
		// target centre, and the target is then clipped toward the already clipped source point.
		path.set(0, border(sourceBounds, path.get(1)));
		path.set(last, border(targetBounds, path.get(last - 1)));

		List<Double> points = new ArrayList<>();
		for (Point2D point : path) {
			points.add(point.getX());
			points.add(point.getY());
		}
		line.getPoints().setAll(points);

		Point2D tip = path.get(last);
		Point2D direction = tip.subtract(path.get(last - 1));
		// A zero-length last segment gives no direction to aim the head, so only the line is kept.
		if (direction.magnitude() == 0) {
			arrow.getPoints().clear();
			return;
		}
		direction = direction.normalize();
		// Example: tip (100, 50) with unit direction (1, 0) gives base (90, 50) and side (0, 5),
		// so the head is (100, 50), (90, 55), (90, 45).
		Point2D base = tip.subtract(direction.multiply(ARROW_LENGTH));
		Point2D side = new Point2D(-direction.getY(), direction.getX()).multiply(ARROW_HALF_WIDTH);
		arrow.getPoints().setAll(tip.getX(), tip.getY(), base.getX() + side.getX(), base.getY() + side.getY(),
				base.getX() - side.getX(), base.getY() - side.getY());
	}

	/**
	 * Where the segment from the centre of the bounds toward the point leaves the bounds; the
	 * centre itself when the point is inside.
	 */
	private static Point2D border(Bounds bounds, Point2D toward) {
		Point2D center = new Point2D(bounds.getCenterX(), bounds.getCenterY());
		double dx = toward.getX() - center.getX();
		double dy = toward.getY() - center.getY();
		if (bounds.contains(toward) || (dx == 0 && dy == 0)) {
			return center;
		}
		// The scale that first reaches a vertical or horizontal side wins. Example: a 40 by 20 box
		// centred at (0, 0) and toward (30, 5) give min(20/30, 10/5) = 0.667, so the point is (20,
		// 3.33) on the right side. A zero offset on one axis uses MAX_VALUE so that axis never
		// limits.
		double scale = Math.min(dx == 0 ? Double.MAX_VALUE : bounds.getWidth() / 2 / Math.abs(dx),
				dy == 0 ? Double.MAX_VALUE : bounds.getHeight() / 2 / Math.abs(dy));
		return new Point2D(center.getX() + dx * scale, center.getY() + dy * scale);
	}
}
