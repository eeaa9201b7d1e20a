/*
 * Lays out the graph model's nodes as a vertical stack of collapsible panes, one per node type,
 * each holding a table editor that lists the cells of that type. The view registers with the model
 * and attaches listener views to each cell and edge. A cell data change moves the cell between
 * type editors. Structure or edge changes re-run refreshView, which orders the panes by how early
 * each type is reachable from the start node. All panes share one toggle group, and confirming or
 * cancelling in one closes it and asks the controller to update the image number.
 */
package veltaLio.view.simplifiedView2;

import basicElement.fxElement.ToggleTitledPane;

import com.galrolia.graph.Cell;
import com.galrolia.graph.Edge;
import com.galrolia.graph.GraphElem;
import com.galrolia.graph.GraphElemViewI;
import com.galrolia.graph.GraphModel;
import com.galrolia.graph.GraphModelUtils;
import com.galrolia.graph.GraphViewI;
import com.galrolia.graph.ParamEditionFields;
import com.galrolia.graph.PatternCell;
import com.galrolia.graph.javafx.impl.MultiGraphElemParamEditorTableView;
import com.galrolia.utils.fx.pane.ExternalParameterViewContainer;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.AcqStartNode;
import veltaLio.model.node.VeltaLioNodeType;

import controller.configuration.mda.MultiMdaCtrl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.Node;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.VBox;

public class VeltaLioSimplifiedView2 extends VBox implements GraphViewI<AcqNode, Void> {
    private ToggleGroup toggleGroup = new ToggleGroup();
    private GraphModel<AcqNode, Void> model;
    /**
     * Holds one pane and editor per type. Each is created when the first cell of its type appears
     * and dropped when its last cell leaves.
     */
    private Map<VeltaLioNodeType, TitledPaneAndEditor<? extends ParamEditionFields>> editorMap = new EnumMap<>(VeltaLioNodeType.class);
    /**
     * Records the last type seen for each cell, or null when the cell has no data.
     * removeCellFromEditor relies on it to find the cell's editor even after the data has changed.
     */
    private Map<GraphElem<AcqNode>, VeltaLioNodeType> dataType = new HashMap<>();
    /**
     * Attached to every edge. It provides no node and reacts to a data change only by reordering
     * the panes.
     */
    private final GraphElemViewI<Void> fakeEdgeView = new GraphElemViewI<Void>() {
        @Override
        public void onDataChanged(GraphElem<Void> elem) {
            refreshView();
        }

        @Override
        public Node getNode() {
            return null;
        }
    };
    /**
     * Attached to every cell. A data change regroups the cell and refreshes the layout at once if
     * a new pane appears.
     */
    private final GraphElemViewI<AcqNode> fakeCellView = new GraphElemViewI<AcqNode>() {
        @Override
        public void onDataChanged(GraphElem<AcqNode> elem) {
            onCellDataChanged(elem, true);
        }

        @Override
        public Node getNode() {
            return null;
        }
    };
    private MultiMdaCtrl ctrl;
    private ExternalParameterViewContainer parameterContainer;


    public VeltaLioSimplifiedView2(GraphModel<AcqNode, Void> model, ExternalParameterViewContainer parameterContainer) {
        this.parameterContainer = parameterContainer;
        setGraphModel(model);

        getStyleClass().add("veltaLioSimplifiedView");
    }

    @Override
    public void onModelStructureChanged(Collection<Edge<AcqNode, Void>> removedEdges,
                                        Collection<Cell<AcqNode, Void>> removedCells,
                                        Collection<PatternCell<AcqNode, Void>> removedPatterns,
                                        Collection<Edge<AcqNode, Void>> addedEdges,
                                        Collection<Cell<AcqNode, Void>> addedCells,
                                        Collection<PatternCell<AcqNode, Void>> addedPatterns) {
        for (Cell<AcqNode, Void> cell : removedCells) {
            cell.removeView(fakeCellView);
            // Must run before dataType.remove, since removeCellFromEditor looks up the pane by the
            // cell's recorded type.
            removeCellFromEditor(cell);
            dataType.remove(cell);
        }
        for (Cell<AcqNode, Void> cell : addedCells) {
            cell.addView(fakeCellView);
            // Passes false because refreshView runs once after every cell and edge has been
            // handled.
            onCellDataChanged(cell, false);
        }
        for (Edge<AcqNode, Void> edge : removedEdges) {
            edge.removeView(fakeEdgeView);
        }
        for (Edge<AcqNode, Void> edge : addedEdges) {
            edge.addView(fakeEdgeView);
        }
        refreshView();
    }

    protected void refreshView() {
        //Set order
        Cell<AcqNode, Void> root = null;
        // The AcqStartNode cell becomes the root; if there are several, the last one found wins.
        // With no root, the layout is left untouched.
        for (Cell<AcqNode, Void> cell : model.getCells()) {
            if (cell.getData() instanceof AcqStartNode) {
                root = cell;
            }
        }
        if (root != null) {
            Map<Cell<AcqNode, Void>, Integer> accessibilityMap = GraphModelUtils.getCellAccessibilityMap(root);
            // A type's rank is the smallest accessibility value among its cells. For example, a
            // Time cell at 1 and Image cells at 3 and 2 give Time 1 and Image 2, so the Time pane
            // comes first. Types known only from dataType keep Integer.MAX_VALUE and go last.
            Map<VeltaLioNodeType, Integer> typeOrder = new EnumMap<>(VeltaLioNodeType.class);
            for (VeltaLioNodeType type : dataType.values()) {
                typeOrder.put(type, Integer.MAX_VALUE);
            }
            for (Map.Entry<Cell<AcqNode, Void>, Integer> entry : accessibilityMap.entrySet()) {
                AcqNode data = entry.getKey().getData();
                if (data != null) {
                    int curRank = typeOrder.getOrDefault(data.getType(), Integer.MAX_VALUE);
                    int newRank = entry.getValue();
                    if (newRank < curRank) {
                        typeOrder.put(data.getType(), newRank);
                    }
                }
            }
            List<Map.Entry<VeltaLioNodeType, Integer>> sortedType = new ArrayList<>(typeOrder.entrySet());
            // Integer.compare avoids the overflow that subtracting MAX_VALUE ranks could cause.
            // The stable sort keeps EnumMap order among equal ranks.
            sortedType.sort((e1,e2)->Integer.compare(e1.getValue(), e2.getValue()));

            // Children are rebuilt from scratch, and ranked types that have no editor are skipped.
            getChildren().clear();
            for (Map.Entry<VeltaLioNodeType, Integer> entry : sortedType) {
                TitledPaneAndEditor<? extends ParamEditionFields> titledPaneAndEditor = editorMap.get(entry.getKey());
                if (titledPaneAndEditor != null) {
                    getChildren().add(titledPaneAndEditor.titledPane);
                }
            }

            for (TitledPaneAndEditor pair : editorMap.values()) {
                // Every editor receives the same accessibility map, which also covers cells of
                // other types.
                pair.editor.setOrder(accessibilityMap);
            }
        }
    }

    private void removeCellFromEditor(GraphElem<AcqNode> elem) {
        VeltaLioNodeType type = dataType.get(elem);
        TitledPaneAndEditor<? extends ParamEditionFields> paneAndEditor = editorMap.get(type);
        // A type with no editor, including null, has nothing to remove.
        if (paneAndEditor != null) {
            paneAndEditor.editor.removeGraphElem(elem);
            // When the last cell leaves, the pane is taken off the view and out of the toggle
            // group, and the editor is cleared. A later cell of that type then gets a new pane.
            if (paneAndEditor.editor.getGraphElems().isEmpty()) {
                getChildren().remove(paneAndEditor.titledPane);
                paneAndEditor.titledPane.setToggleGroup(null);
                editorMap.remove(type);
                paneAndEditor.editor.clear();
            }
        }
    }

    @Override
    public GraphModel<AcqNode, Void> getGraphModel() {
        return model;
    }

    @Override
    public void setGraphModel(GraphModel<AcqNode, Void> model) {
        // The view leaves the old model before registering with the new one, so it listens to at
        // most one model.
        if (this.model != null) {
            this.model.removeView(this);
        }
        this.model = model;
        if (this.model != null) {
            this.model.addView(this);
        }
    }

    private void onCellDataChanged(GraphElem<AcqNode> elem, boolean refresh) {
        AcqNode data = elem.getData();
        VeltaLioNodeType oldType = dataType.get(elem);
        VeltaLioNodeType newType = data == null ? null : data.getType();
        // Nothing happens unless the type changed, so edits that keep a cell's type leave it in
        // its current editor.
        if (oldType != newType) {
            if (oldType != null) {
                removeCellFromEditor(elem);
            }
            // The type is recorded before the editor lookup, so a cell whose type has no editor is
            // still tracked.
            dataType.put(elem, newType);
            if (newType != null) {
                TitledPaneAndEditor<? extends ParamEditionFields> paneAndEditor = editorMap.get(newType);
                final MultiGraphElemParamEditorTableView<AcqNode, ?> tableView;
                if (paneAndEditor == null) {
                    // Types not listed here get no editor, so their cells are tracked but shown in
                    // no pane.
                    switch (newType) {
                        case Image:
                            tableView = new ImageParamMultiEdition();
                            break;
                        case Time:
                            tableView = new TimeParamMultiEdition();
                            break;
                        case ZStack:
                            tableView = new ZStackParamMultiEdition();
                            break;
                        case Channel:
                            tableView = new ChannelParamMultiEdition();
                            break;
                        case Position:
                            tableView = new PositionsParamMultiEdition();
                            break;
                        case Tiling:
                            tableView = new TilingParamMultiEdition(parameterContainer);
                            break;
                        case Variable:
                            tableView = new VariableParamMultiEdition();
                            break;
                        default:
                            tableView = null;
                            break;
                    }
                    if (tableView != null) {
                        ToggleTitledPane titledPane = new ToggleTitledPane();
                        titledPane.setToggleGroup(toggleGroup);
                        titledPane.setRoot(tableView);
                        titledPane.setTitle(newType.toString());
                        titledPane.setHeader(tableView.getHeader());
                        // Confirm and cancel share this handler. It closes the pane and, once
                        // setCtrl has supplied a controller, updates the image number.
                        Runnable onConfirmCancel = ()->{
                            titledPane.closePane();
                            if (ctrl != null) {
                                ctrl.updateImageNumber();
                            }
                        };
                        tableView.setOnConfirmation(onConfirmCancel);
                        tableView.setOnCancellation(onConfirmCancel);
                        editorMap.put(newType, new TitledPaneAndEditor(titledPane, tableView));
                        // Only a new pane changes the layout, so adding a cell to an existing
                        // editor skips the refresh.
                        if (refresh) {
                            refreshView();
                        }
                    }
                } else {
                    tableView = paneAndEditor.editor;
                }
                if (tableView != null) {
                    tableView.addGraphElem(elem);
                }
            }
        }
    }

    @Override
    public void clear() {
        editorMap.clear();
        dataType.clear();
        // Listeners are detached while model still refers to the current graph, and
        // setGraphModel(null) then unregisters this view.
        for (GraphElem<AcqNode> cell : model.getCells()) {
            cell.removeView(fakeCellView);
        }
        for (GraphElem<Void> efge : model.getEdges()) {
            efge.removeView(fakeEdgeView);
        }
        setGraphModel(null);
    }

    /**
     * Pairs a type's pane with the table editor it displays.
     */
    private static class TitledPaneAndEditor<T extends ParamEditionFields> {
        ToggleTitledPane titledPane;
        MultiGraphElemParamEditorTableView<AcqNode, T> editor;

        public TitledPaneAndEditor(ToggleTitledPane titledPane, MultiGraphElemParamEditorTableView<AcqNode, T> editor) {
            this.titledPane = titledPane;
            this.editor = editor;
        }
    }

    public void setCtrl(MultiMdaCtrl ctrl) {
        this.ctrl = ctrl;
    }
}
