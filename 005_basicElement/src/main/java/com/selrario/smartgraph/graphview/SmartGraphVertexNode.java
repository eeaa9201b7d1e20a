package com.selrario.smartgraph.graphview;

import com.brunomnsilva.smartgraph.graph.Vertex;

import javafx.beans.binding.Bindings;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.SetChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.Group;
import javafx.scene.shape.Circle;
import javafx.scene.text.Text;

/**
 * Stands for the vertex node of the customised SmartGraph copy the data-processor editor was
 * written against (a Group that subclasses decorate through getChildren()). It draws the vertex:
 * a circle of style class "vertex" and a name label of style class "vertex-label" under it.
 * Pseudo-classes set on this node are passed on to the circle, so ".vertex:selected" rules apply.
 * <p>
 * In a SmartGraphPanel it lies over the vertex node of the served SmartGraph library, which stays
 * invisible but keeps the work: dragging, automatic layout and the ends of the edges. This node
 * follows its centre and is mouse transparent.
 */
public class SmartGraphVertexNode<T> extends Group implements SmartGraphVertex<T> {

	private static final double LABEL_GAP = 14;

	private final Vertex<T> underlyingVertex;
	private final DoubleProperty centerX = new SimpleDoubleProperty();
	private final DoubleProperty centerY = new SimpleDoubleProperty();
	private final double radius;
	private final Text label = new Text();
	/** The served node this one follows, once shown in a panel. */
	private com.brunomnsilva.smartgraph.graphview.SmartGraphVertexNode<T> servedNode;

	/**
	 * @param allowMove kept for the callers' signature: moving is done by the served node below
	 */
	public SmartGraphVertexNode(Vertex<T> vertex, double x, double y, double radius, boolean allowMove) {
		this.underlyingVertex = vertex;
		this.radius = radius;
		centerX.set(x);
		centerY.set(y);

		Circle shape = new Circle(radius);
		shape.centerXProperty().bind(centerX);
		shape.centerYProperty().bind(centerY);
		shape.getStyleClass().add("vertex");
		getPseudoClassStates().addListener((SetChangeListener<PseudoClass>) change -> {
			if (change.wasAdded())
				shape.pseudoClassStateChanged(change.getElementAdded(), true);
			if (change.wasRemoved())
				shape.pseudoClassStateChanged(change.getElementRemoved(), false);
		});

		label.setText(String.valueOf(vertex.element()));
		label.getStyleClass().add("vertex-label");
		label.translateXProperty().bind(Bindings.createDoubleBinding(() -> centerX.get() - label.getLayoutBounds().getWidth() / 2,
				centerX, label.layoutBoundsProperty()));
		label.translateYProperty().bind(centerY.add(radius + LABEL_GAP));

		setMouseTransparent(true);
		getChildren().addAll(shape, label);
	}

	public DoubleProperty centerXProperty() {
		return centerX;
	}

	public DoubleProperty centerYProperty() {
		return centerY;
	}

	public double getCenterX() {
		return centerX.get();
	}

	public double getCenterY() {
		return centerY.get();
	}

	@Override
	public Vertex<T> getUnderlyingVertex() {
		return underlyingVertex;
	}

	/**
	 * Moves the served node when there is one, as this node follows it.
	 */
	@Override
	public void setPosition(double x, double y) {
		if (servedNode != null) {
			servedNode.setPosition(x, y);
		} else {
			centerX.set(x);
			centerY.set(y);
		}
	}

	@Override
	public double getRadius() {
		return radius;
	}

	/**
	 * Lays this node over the served one: hides it and follows its centre.
	 */
	void follow(com.brunomnsilva.smartgraph.graphview.SmartGraphVertexNode<T> served) {
		servedNode = served;
		served.setOpacity(0);
		centerX.bind(served.centerXProperty());
		centerY.bind(served.centerYProperty());
	}

	boolean isFollowing() {
		return servedNode != null;
	}

	void showName(ObservableValue<String> name) {
		label.textProperty().bind(name);
	}
}
