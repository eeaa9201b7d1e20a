/*
 * Shows a directed graph of ImageStreamStep processing steps next to a DataProcessorEdit pane, in
 * a JavaFX HBox. The root step is added by the constructor or setProcessors, and addNewNode then
 * inserts each step's next steps recursively. remove detaches a step from its parents and drops
 * every vertex no longer reachable from the root. Double-click or the context menu sets
 * selectedVertexNode, whose listener moves the "selected" pseudo-class, fills the editor and
 * publishes the current step. Modification listeners run after every updateGraph and after
 * confirmEdition.
 */
package view.postAcquisition.dataProcessor;

import basicElement.fxElement.MyContextMenu;
import basicElement.mda.postAcquisition.ImageStreamStep;
import basicElement.mda.summary.MultiMdaSummary;

import com.brunomnsilva.smartgraph.graph.Digraph;
import com.brunomnsilva.smartgraph.graph.DigraphEdgeList;
import com.brunomnsilva.smartgraph.graph.Edge;
import com.brunomnsilva.smartgraph.graph.Vertex;
import com.selrario.smartgraph.graphview.SmartCircularSortedPlacementStrategy;
import com.selrario.smartgraph.graphview.SmartGraphPanel;
import com.selrario.smartgraph.graphview.SmartGraphVertex;
import com.selrario.smartgraph.graphview.SmartGraphVertexNode;
import com.selrario.smartgraph.graphview.SmartPlacementStrategy;
import com.galrolia.utils.consumer.RunnableList;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import utils.Utilities;

public class DataProcessorGraph extends HBox {

	/**
	 * Moved between vertex nodes by the selectedVertexNode listener, so at most one node carries
	 * it.
	 */
	private static final PseudoClass SELECTED = PseudoClass.getPseudoClass("selected");
	/**
	 * Kept in step with the graph only because every vertex insert and removal goes through
	 * insertVertex and removeVertex.
	 */
	private ObservableList<ImageStreamStep> allSteps = FXCollections.observableArrayList();
	private ObservableList<ImageStreamStep> allStepsReadOnly = FXCollections.unmodifiableObservableList(allSteps);
	/**
	 * Vertices hold the steps, and edge elements are numbers taken from edgeNum.
	 */
	private Digraph<ImageStreamStep, Long> g = new DigraphEdgeList<>(); // A Digraph is a graph with direction!
	/**
	 * Makes graphView.init run once, on the first updateGraph; later calls only run update.
	 */
	private boolean graphInitialized = false;
	private SmartGraphPanel<ImageStreamStep, Long> graphView;
	private ImageStreamStep rootStream;
	private Vertex<ImageStreamStep> rootVertex;
	/**
	 * Incremented by each addNewNode call, the root's included, so edge numbers are unique but
	 * skip values. Example: the root call moves it from 0 to 1, and its first child's edge gets 1.
	 */
	private long edgeNum = 0;
	private BooleanProperty showProgress = new SimpleBooleanProperty();
	private DataProcessorEdit editor;

	private ObjectProperty<SmartGraphVertex<ImageStreamStep>> selectedVertexNode = new SimpleObjectProperty<>();

	private ReadOnlyObjectWrapper<ImageStreamStep> curImageStream = new ReadOnlyObjectWrapper<>();
	private BooleanProperty editable = new SimpleBooleanProperty(true);
	/**
	 * Handed to every step added through addNewNode by setAutoCommitGenerator.
	 */
	private boolean autoCommitChange;
	private RunnableList listeners;

	public DataProcessorGraph(boolean autoCommitChange) {
		super();
		listeners = new RunnableList();
		this.autoCommitChange = autoCommitChange;
		this.editor = new DataProcessorEdit(this);

		SmartPlacementStrategy strategy = new SmartCircularSortedPlacementStrategy();
		graphView = new SmartGraphPanel<>(g, strategy);

		// Set before the first addNewNode, because that call already runs updateGraph and
		// graphView.init.
		graphView.setVertexGenerator((vertex, x, y, radius, allowMove) -> new ImageStreamVertexNode(vertex, x, y, radius, allowMove,
				showProgressProperty()));
		addNewNode(null, createDefaultRoot(), false);

		HBox.setHgrow(graphView, Priority.ALWAYS);

		VertexContextMenu nodeContextMenu = new VertexContextMenu();
		ContextMenu backgroundContextMenu = new ContextMenu();
		backgroundContextMenu.setAutoHide(true);
		MenuItem sortMenu = new MenuItem("Sort nodes");
		sortMenu.setOnAction(e -> tempAutoLayout());
		backgroundContextMenu.getItems().addAll(sortMenu);

		// The node menu opens only while the graph is editable; the background menu below always
		// opens.
		graphView.setVertexContextMenuAction((vertex, event) -> {
			if(isEditable())
				nodeContextMenu.show(vertex, event);
		});
		graphView.setVertexDoubleClickAction(vertex -> selectVertex(vertex));

		graphView.setBackgroundContextMenuAction(event -> backgroundContextMenu.show(this, event.getScreenX(), event.getScreenY()));

		// A resize runs updateGraph again, and on the first call that also initialises the view.
		graphView.widthProperty().addListener((ChangeListener) (obs, ov, nv) -> updateGraph());
		graphView.heightProperty().addListener((ChangeListener) (obs, ov, nv) -> updateGraph());

		graphView.setVertexNameGenerator((node) -> node.nameProperty());

		// The old node loses the pseudo-class before the new one gains it. Then the editor and
		// curImageStream are refreshed from the new selection.
		selectedVertexNode.addListener((ChangeListener) (obs, ov, nv) -> {
			if(ov != null)
				((SmartGraphVertex<ImageStreamStep>) ov).pseudoClassStateChanged(SELECTED, false);
			if(nv != null)
				((SmartGraphVertex<ImageStreamStep>) nv).pseudoClassStateChanged(SELECTED, true);
			updateEditPane();
			updateCurrentImageStream();
		});
		editable.addListener((ChangeListener) (obs, ov, nv) -> updateEditPane());
		
		// The editor is shown and takes layout space only while a vertex is selected and editing
		// is allowed.
		BooleanBinding editorVisibility = selectedVertexNode.isNotNull().and(editable);
		editor.managedProperty().bind(editorVisibility);
		editor.visibleProperty().bind(editorVisibility);

		getStyleClass().add("dataProcessorGraph");

		getChildren().add(graphView);
		getChildren().add(editor);
	}

	private void updateCurrentImageStream() {
		if(selectedVertexNode.get() != null) {
			curImageStream.set(selectedVertexNode.get().getUnderlyingVertex().element());
		} else {
			curImageStream.set(null);
		}

	}

	/**
	 * Does nothing when nothing is selected or editing is off. It tells the editor whether the
	 * selected step is the root.
	 */
	private void updateEditPane() {

		if(selectedVertexNode.get() != null) {
			if(editable.get()) {
				Vertex<ImageStreamStep> vertex = selectedVertexNode.get().getUnderlyingVertex();
				editor.setImageStream(vertex.element(), vertex == rootVertex);
			}
		}
	}

	/**
	 * The default root uses RawDataProcessorGenerator, while added steps get
	 * NoDataProcessorGenerator in addNewNode.
	 */
	public ImageStreamStep createDefaultRoot() {
		ImageStreamStep rootProcessor = new ImageStreamStep();
		rootProcessor.setDataProcessorGenerator(new RawDataProcessorGenerator());
		return rootProcessor;
	}

	private Vertex<ImageStreamStep> insertVertex(ImageStreamStep processor) {
		allSteps.add(processor);
		return g.insertVertex(processor);
	}

	private ImageStreamStep removeVertex(Vertex<ImageStreamStep> vertexToRemove) {
		allSteps.remove(vertexToRemove.element());
		return g.removeVertex(vertexToRemove);
	}

	/**
	 * Inside runSafe, the root node gets the "root" pseudo-class if it already has a node, and the
	 * modification listeners run.
	 */
	public void updateGraph() {

		if(!graphInitialized) {
			graphView.init();
			graphInitialized = true;
		}

		graphView.update();
		Utilities.runSafe(() -> {
			if(graphView.getStylableVertex(rootVertex) != null)
				graphView.getStylableVertex(rootVertex).pseudoClassStateChanged(PseudoClass.getPseudoClass("root"), true);
			listeners.run();
		});
	}
	
	/**
	 * Clears the graph and inserts the given step as root, which also adds its whole chain of next
	 * steps.
	 */
	public void setProcessors(ImageStreamStep imageStreamStep) {
		clearVertices();
		addNewNode(null, imageStreamStep, false);
	}

	public ImageStreamStep getProcessors() {
		return rootVertex.element();
	}

	/**
	 * Walks outbound edges from the root and collects what it reaches. Example: for root→A→B it
	 * returns root, A and B.
	 */
	private Set<Vertex<ImageStreamStep>> getAccessibleVertices() {
		Set<Vertex<ImageStreamStep>> vertices = new HashSet<>();
		vertices.add(rootVertex);
		getAccessibleVerticesRec(null, vertices, rootVertex);
		return vertices;
	}
	
	/**
	 * Skips only the neighbour whose element equals the step just left, so an edge straight back
	 * is not followed.
	 */
	private void getAccessibleVerticesRec(Vertex<ImageStreamStep> lastVertex, Set<Vertex<ImageStreamStep>> vertices, Vertex<ImageStreamStep> curVertex) {
		for (Edge<Long, ImageStreamStep> edge : g.outboundEdges(curVertex)) {
			Vertex<ImageStreamStep> newVertex = g.opposite(curVertex, edge);
			if(lastVertex == null || !Objects.equals(newVertex.element(), lastVertex.element())) {
				vertices.add(newVertex);
				getAccessibleVerticesRec(curVertex, vertices, newVertex);
			}
		}
	}

	/**
	 * Turns automatic layout on, and a background thread turns it off after 10 seconds. An
	 * interrupt only prints the trace, and layout is still turned off.
	 */
	public void tempAutoLayout() {
		graphView.automaticLayoutProperty.set(true);
		new Thread(() -> {
			try {
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			graphView.automaticLayoutProperty.set(false);
		}).start();
	}

	private void selectVertex(SmartGraphVertex<ImageStreamStep> vertex) {
		selectedVertexNode.set(vertex);
	}

	/**
	 * Deselects without copying editor values into the step.
	 */
	public void cancelEdition() {
		select(null);
	}
	
	/**
	 * Copies editor values into the selected step, deselects, then notifies modification
	 * listeners.
	 */
	public void confirmEdition() {
		SmartGraphVertex<ImageStreamStep> vertex = getEditingVertexNode();
		if(vertex != null)
			editor.updateImageStream(vertex.getUnderlyingVertex().element());
			
		select(null);
		listeners.run();
	}
	
	/**
	 * For the root, each child subtree is removed and the root stays. A null vertex does nothing.
	 */
	public void remove(Vertex<ImageStreamStep> vertexToRemove) {
		// First removes all the children vertices recursively
		if(vertexToRemove == rootVertex) { // Keep root element and remove all its children
			for (Edge<Long, ImageStreamStep> edge : g.outboundEdges(rootVertex)) { // Remove all outbound edges
				Vertex<ImageStreamStep> opposite = g.opposite(rootVertex, edge);
				remove(opposite);
			}
		} else if(vertexToRemove != null) {
			Set<Vertex<ImageStreamStep>> removedVertices = new HashSet<>();
			
			
			// Each parent drops the step from its own step list before the vertex goes, so the
			// model matches the graph.
			for (Edge<Long, ImageStreamStep> inEdge : g.incidentEdges(vertexToRemove)) { // Remove corresponding steps in parents
				g.opposite(vertexToRemove, inEdge).element().removeStep(vertexToRemove.element());
			}
			removeVertex(vertexToRemove);
			removedVertices.add(vertexToRemove);
			
			// Reachability is taken after the removal. Example: removing A from root→A→B leaves B
			// unreachable, so B is removed too.
			Set<Vertex<ImageStreamStep>> accessibleVertices = getAccessibleVertices();
			for (Vertex<ImageStreamStep> vertex : g.vertices()) { // Remove all the vertices that are only accessible from the removed vertex
				if(!accessibleVertices.contains(vertex)) {
					for (Edge<Long, ImageStreamStep> inEdge : g.incidentEdges(vertex)) { // Remove corresponding steps in parents
						g.opposite(vertex, inEdge).element().removeStep(vertexToRemove.element());
					}
					removeVertex(vertex);
					removedVertices.add(vertex);
				}
			}
			
			updateGraph();
			// Clears the selection if the step being edited is among the removed vertices.
			if(removedVertices.contains(getEditingVertex()))
				select(null);
		}
	}

	public SmartGraphVertex<ImageStreamStep> getEditingVertexNode() {
		return selectedVertexNode.get();
	}

	/**
	 * Returns null when nothing is selected.
	 */
	public Vertex<ImageStreamStep> getEditingVertex() {
		return getEditingVertexNode() == null ? null : getEditingVertexNode().getUnderlyingVertex();
	}

	/**
	 * Adds a fresh empty step below the selected one and also lists it in that step's steps.
	 */
	public void addNodeToEditingNode() {
		if(getEditingVertex() != null) {
			addNewNode(getEditingVertex().element(), null, true);
		}
	}

	/**
	 * A null newNode becomes a fresh step. A null otherNode makes newNode the root, and a root
	 * other than rootStream clears the graph first. addStepToStream is false for next steps read
	 * from getNewNextSteps, since the parent already lists them. updateGraph runs once per
	 * inserted step.
	 */
	private ImageStreamStep addNewNode(ImageStreamStep otherNode, ImageStreamStep newNode, boolean addStepToStream) {
		if (newNode == null) {
			newNode = new ImageStreamStep();
			newNode.setDataProcessorGenerator(new NoDataProcessorGenerator());
		}
		newNode.setAutoCommitGenerator(autoCommitChange);

		if(otherNode == null && newNode != rootStream) {
			rootStream = newNode;
			rootVertex = null;
			clearVertices();
		}
		Vertex<ImageStreamStep> vertex = insertVertex(newNode);
		if(otherNode != null) {
			g.insertEdge(otherNode, newNode, edgeNum);
			if(addStepToStream)
				otherNode.addStep(newNode);
		} else {
			rootVertex = vertex;
		}
		edgeNum++;

		// Recursion inserts the whole chain of next steps, each with an edge from its parent.
		for (ImageStreamStep next : newNode.getNewNextSteps()) {
			addNewNode(newNode, next, false);
		}

		updateGraph();
		return newNode;
	}

	/**
	 * Copies the vertex list first because removeVertex changes the graph during the loop.
	 * rootStream is left as it is.
	 */
	public void clearVertices() {
		List<Vertex<ImageStreamStep>> vertices = new ArrayList<>(g.vertices());
		for (Vertex<ImageStreamStep> vertex : vertices) {
			removeVertex(vertex);
		}
		rootVertex = null;
	}

	public void removeEditingNode() {
		remove(getEditingVertex());
	}

	public boolean isEditable() {
		return editable.get();
	}

	public void setEditable(boolean isEditable) {
		this.editable.set(isEditable);
	}

	public void selectRoot() {
		Utilities.runSafe(() -> {
			SmartGraphVertexNode<ImageStreamStep> stylableVertex = graphView.getStylableVertex(rootVertex);
			selectVertex(stylableVertex);
		});
	}

	/**
	 * Looks up the node that shows the step and makes it the selection. cancelEdition and remove
	 * pass null here to deselect.
	 */
	public void select(ImageStreamStep imageStreamStep) {
		Utilities.runSafe(() -> {
			SmartGraphVertexNode<ImageStreamStep> stylableVertex = graphView.getStylableVertex(imageStreamStep);
			selectVertex(stylableVertex);
		});
	}

	public ImageStreamStep getSelectedImageStream() {
		return curImageStream.get();
	}

	public ReadOnlyObjectProperty<ImageStreamStep> selectedImageStreamProperty() {
		return curImageStream.getReadOnlyProperty();
	}

	/**
	 * Builds a new list on each call from the graph vertices.
	 */
	public List<ImageStreamStep> getNodeList() {
		return g.vertices().stream().map(node -> node.element()).collect(Collectors.toList());
	}
	
	public boolean getShowProgress() {
		return showProgress.get();
	}

	public void setShowProgress(boolean show) {
		showProgress.set(show);
	}

	public BooleanProperty showProgressProperty() {
		return showProgress;
	}
	
	/**
	 * The summary goes to the root step and to the editor.
	 */
	public void setSummary(MultiMdaSummary summary) {
		getProcessors().setSummary(summary);
		editor.updateSummaries(summary);
	}
	
	public ObservableList<ImageStreamStep> getAllStepsReadOnly() {
		return allStepsReadOnly;
	}

	/**
	 * Registered runnables run after each graph update and each confirmed edit.
	 */
	public void addModifListener(Runnable r) {
		listeners.add(r);
	}

	/**
	 * Each item acts on the vertex node the menu was opened on. Edit selects it, New Node adds a
	 * child and lists it in the parent's steps, Remove deletes it as remove does, and Sort runs
	 * the timed auto-layout.
	 */
	private class VertexContextMenu extends MyContextMenu<SmartGraphVertex<ImageStreamStep>> {
		
		public VertexContextMenu() {
			super(vertex -> (Node) vertex);
		}
		
		@Override
		protected void initializeItems() {
			MenuItem editNodeItem = new MenuItem("Edit Node");
			editNodeItem.setOnAction((e) -> selectVertex(getData()));

			MenuItem newNodeItem = new MenuItem("New Node");
			newNodeItem.setOnAction((e) -> addNewNode(getData().getUnderlyingVertex().element(), null, true)); 

			MenuItem removeNodeItem = new MenuItem("Remove Node");
			removeNodeItem.setOnAction(e -> remove(getData().getUnderlyingVertex()));

			MenuItem sortNodesItem = new MenuItem("Sort nodes");
			sortNodesItem.setOnAction(e -> tempAutoLayout());
			
			addItem(editNodeItem);
			addItem(newNodeItem);
			addItem(removeNodeItem);
			addSeparator();
			addItem(sortNodesItem);
		}
	}
}
