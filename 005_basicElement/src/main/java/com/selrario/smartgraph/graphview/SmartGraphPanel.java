package com.selrario.smartgraph.graphview;

import com.brunomnsilva.smartgraph.graph.Graph;
import com.brunomnsilva.smartgraph.graph.Vertex;
import com.brunomnsilva.smartgraph.graphview.SmartGraphProperties;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ObservableValue;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.layout.StackPane;

/**
 * Stands for the graph panel of the customised SmartGraph copy the data-processor editor was
 * written against. The panel of the served SmartGraph 2.3.0 library, filling this one, does the
 * work: edges and arrows, vertex dragging, positions of new vertices, force-directed automatic
 * layout, double-click detection. On top of it this class gives what the copy offered:
 * <ul>
 * <li>vertex nodes made by a SmartGraphVertexNodeGenerator, laid over the served ones (see
 * SmartGraphVertexNode), with name labels bound to an ObservableValue;</li>
 * <li>context-menu hooks for vertices and for the background;</li>
 * <li>the copy's placement-strategy signature, applied once at init;</li>
 * <li>init() and update() that may be called before the panel is in a scene or has a size: the
 * layout waits until it has both, while the vertex nodes (found by getStylableVertex, so that a
 * vertex can be selected) are made at once.</li>
 * </ul>
 */
public class SmartGraphPanel<V, E> extends StackPane {

	/** Labels and tooltips are drawn by the vertex nodes of this class, not by the served panel. */
	private static final String PROPERTIES = "vertex.label = false\nvertex.tooltip = false\nedge.label = false\nedge.tooltip = false\n";

	public final BooleanProperty automaticLayoutProperty;

	private final Graph<V, E> graph;
	private final SmartPlacementStrategy placementStrategy;
	private final com.brunomnsilva.smartgraph.graphview.SmartGraphPanel<V, E> servedPanel;
	private final Map<Vertex<V>, SmartGraphVertexNode<V>> vertexNodes = new HashMap<>();
	private final double vertexRadius;

	private SmartGraphVertexNodeGenerator<V> vertexGenerator = SmartGraphVertexNode::new;
	private Function<V, ObservableValue<String>> vertexNameGenerator;
	private Consumer<SmartGraphVertex<V>> vertexDoubleClickAction;
	private BiConsumer<SmartGraphVertex<V>, ContextMenuEvent> vertexContextMenuAction;
	private Consumer<ContextMenuEvent> backgroundContextMenuAction;
	private boolean initRequested;
	private boolean initialized;

	public SmartGraphPanel(Graph<V, E> graph, SmartPlacementStrategy placementStrategy) {
		this.graph = graph;
		this.placementStrategy = placementStrategy;
		SmartGraphProperties properties = new SmartGraphProperties(PROPERTIES);
		vertexRadius = properties.getVertexRadius();
		servedPanel = new com.brunomnsilva.smartgraph.graphview.SmartGraphPanel<>(graph, properties,
				new com.brunomnsilva.smartgraph.graphview.SmartCircularSortedPlacementStrategy(), stylesheet());
		automaticLayoutProperty = servedPanel.automaticLayoutProperty;
		servedPanel.setVertexDoubleClickAction(served -> {
			SmartGraphVertexNode<V> node = vertexNodes.get(served.getUnderlyingVertex());
			if (node != null && vertexDoubleClickAction != null)
				vertexDoubleClickAction.accept(node);
		});
		// A vertex consumes its own context-menu request, so only the background's reach here.
		setOnContextMenuRequested(event -> {
			if (backgroundContextMenuAction != null)
				backgroundContextMenuAction.accept(event);
		});
		// Registered before any caller's listener, so the first layout is done when those run.
		sceneProperty().addListener(obs -> tryInit());
		widthProperty().addListener(obs -> tryInit());
		heightProperty().addListener(obs -> tryInit());
		getChildren().add(servedPanel);
	}

	/**
	 * The application's smartgraph.css from the class path, or else the served library's default
	 * (smartgraph.css in the working directory).
	 */
	private static URI stylesheet() {
		URL url = SmartGraphPanel.class.getClassLoader().getResource("smartgraph.css");
		try {
			if (url != null)
				return url.toURI();
		} catch (URISyntaxException e) {
			// falls back to the default below
		}
		return new File("smartgraph.css").toURI();
	}

	public BooleanProperty automaticLayoutProperty() {
		return automaticLayoutProperty;
	}

	public void setVertexGenerator(SmartGraphVertexNodeGenerator<V> vertexGenerator) {
		this.vertexGenerator = vertexGenerator;
	}

	public void setVertexNameGenerator(Function<V, ObservableValue<String>> vertexNameGenerator) {
		this.vertexNameGenerator = vertexNameGenerator;
	}

	public void setVertexDoubleClickAction(Consumer<SmartGraphVertex<V>> action) {
		this.vertexDoubleClickAction = action;
	}

	public void setVertexContextMenuAction(BiConsumer<SmartGraphVertex<V>, ContextMenuEvent> action) {
		this.vertexContextMenuAction = action;
	}

	public void setBackgroundContextMenuAction(Consumer<ContextMenuEvent> action) {
		this.backgroundContextMenuAction = action;
	}

	/**
	 * Asks for the first layout; it is done as soon as the panel is in a scene and has a size.
	 */
	public void init() {
		initRequested = true;
		tryInit();
	}

	private void tryInit() {
		if (!Platform.isFxApplicationThread()) {
			Platform.runLater(this::tryInit);
			return;
		}
		if (!initRequested || initialized || getScene() == null || getWidth() == 0 || getHeight() == 0)
			return;
		// The served panel gets this size now rather than at the next layout pass, as its init needs it.
		servedPanel.resize(getWidth(), getHeight());
		servedPanel.init();
		initialized = true;
		// Shows the vertices inserted since the served panel was made, then places them all.
		servedPanel.updateAndWait();
		syncVertexNodes();
		placementStrategy.place(servedPanel.getWidth(), servedPanel.getHeight(), graph, vertexNodes.values());
	}

	/**
	 * Shows the vertices and edges inserted or removed since the last call. Before init has been
	 * done, only the vertex nodes are made; the served panel shows the graph at init.
	 */
	public void update() {
		if (initialized)
			servedPanel.updateAndWait();
		if (Platform.isFxApplicationThread())
			syncVertexNodes();
		else
			Platform.runLater(this::syncVertexNodes);
	}

	/**
	 * Gives each vertex of the graph its node of this class, lays it over the served panel's node
	 * once there is one, and drops the nodes of removed vertices.
	 */
	private void syncVertexNodes() {
		Set<Vertex<V>> inGraph = new HashSet<>(graph.vertices());
		for (Vertex<V> vertex : inGraph) {
			if (!vertexNodes.containsKey(vertex)) {
				SmartGraphVertexNode<V> node = vertexGenerator.create(vertex, 0, 0, vertexRadius, true);
				if (vertexNameGenerator != null)
					node.showName(vertexNameGenerator.apply(vertex.element()));
				servedPanel.getChildren().add(node);
				vertexNodes.put(vertex, node);
			}
		}
		for (com.brunomnsilva.smartgraph.graphview.SmartGraphVertex<V> served : servedPanel.getSmartVertices()) {
			SmartGraphVertexNode<V> node = vertexNodes.get(served.getUnderlyingVertex());
			if (node != null && !node.isFollowing()) {
				com.brunomnsilva.smartgraph.graphview.SmartGraphVertexNode<V> servedNode = (com.brunomnsilva.smartgraph.graphview.SmartGraphVertexNode<V>) served;
				node.follow(servedNode);
				servedNode.addEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, event -> {
					if (vertexContextMenuAction != null)
						vertexContextMenuAction.accept(node, event);
					event.consume();
				});
			}
		}
		vertexNodes.entrySet().removeIf(entry -> {
			boolean removed = !inGraph.contains(entry.getKey());
			if (removed)
				servedPanel.getChildren().remove(entry.getValue());
			return removed;
		});
	}

	/**
	 * Null when the vertex is not shown (yet).
	 */
	public SmartGraphVertexNode<V> getStylableVertex(Vertex<V> vertex) {
		return vertexNodes.get(vertex);
	}

	/**
	 * The node of the first shown vertex holding this element; null when there is none.
	 */
	public SmartGraphVertexNode<V> getStylableVertex(V element) {
		for (Map.Entry<Vertex<V>, SmartGraphVertexNode<V>> entry : vertexNodes.entrySet()) {
			if (Objects.equals(entry.getKey().element(), element))
				return entry.getValue();
		}
		return null;
	}
}
