/*
 * Draws a FenneVioModel as a pane of cell views and edge views. It keeps the drawn nodes in step
 * with the model through onModelStructureChanged. Cell views share one ToggleGroup, and the
 * selected cell is sent to the CellContentView for editing. NodeGestures lets cells be dragged,
 * and a right-click menu adds cells or edges, but only in edit mode. Cell positions are fractions
 * of the pane size, and each layout pass calls onPositionChanged on every cell and edge view.
 */
package fenneVio.prototype.graph;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Rectangle;
import javafx.stage.Stage;

import fenneVio.cells.CellContentView;
import fenneVio.cells.MicroscopeCell;
import fenneVio.cells.MicroscopeCellView;
import fenneVio.edges.EdgeView;
import fenneVio.menuItems.AddEdgeBox;

public class FenneVioView extends Pane {

    private FenneVioModel model;
    /**
     * Shared by all cell views of this pane, so edit mode only needs to be set here once.
     */
    private final NodeGestures nodeGestures;

    private final ToggleGroup toggleGroup = new ToggleGroup();

    private boolean editMode;

    /**
     * Map model elements to their nodes, so removals and position updates can find the node to
     * change.
     */
    private Map<ICell, MicroscopeCellView> cellViews = new HashMap<>();
    private Map<IEdge, EdgeView> edgeViews = new HashMap<>();
    private CellContentView cellContentView;

    public FenneVioView(CellContentView cellEditionView) {
        this(cellEditionView, new FenneVioModel());
    }

    public FenneVioView(CellContentView cellEditionView, FenneVioModel model) {
        // The gesture helper is created first because setModel makes the cells of the model
        // draggable.
        this.nodeGestures = new NodeGestures(this);
        // setModel runs before cellContentView is assigned and before the selection listener is
        // added, so building the initial cells sends nothing to the editor.
        setModel(model);

        this.cellContentView = cellEditionView;

        toggleGroup.selectedToggleProperty().addListener((observable, oldToggle, newToggle) -> {
            if (cellContentView != null) {
                // Each cell view carries its ICell as user data. Clearing the selection or
                // choosing a toggle without a cell empties the editor.
                Object data = newToggle == null ? null : newToggle.getUserData();
                if (data instanceof ICell) {
                    cellContentView.setCell(((ICell) data));
                } else {
                    cellContentView.setCell(null);
                }
            }
        });

        setOnContextMenuRequested(contextMenuEvent -> {
            if (editMode) {
                ContextMenu contextMenu = new ContextMenu();
                MenuItem addCellItem = new MenuItem("Add Cell");
                contextMenu.getItems().add(addCellItem);
                addCellItem.setOnAction(actionEvent -> {
                    ICell tempCell = new MicroscopeCell("");
                    // Positions are stored as fractions of the pane. For example, a click at x=300
                    // in a 600 px wide pane gives 0.5.
                    tempCell.setPosX(contextMenuEvent.getX() / getWidth());
                    tempCell.setPosY(contextMenuEvent.getY() / getHeight());
                    getModel().addCell(tempCell);
                });

                MenuItem addEdgeItem = new MenuItem("Add Edge");
                contextMenu.getItems().add(addEdgeItem);
                addEdgeItem.setOnAction(actionEvent -> new AddEdgeBox(this, new Stage()));

                contextMenu.show(getScene().getWindow(), contextMenuEvent.getScreenX(), contextMenuEvent.getScreenY());
            }
        });

        widthProperty().addListener((observable, oldWidth, newWidth) -> {
            // Clipping to the current size keeps cells dragged past the edge from drawing outside
            // the pane.
            setClip(new Rectangle(0, 0, getWidth(), getHeight()));
        });
        heightProperty().addListener((observable, oldHeight, newHeight) -> {
            setClip(new Rectangle(0, 0, getWidth(), getHeight()));
        });

        // The view starts read-only, and gestures and the context menu stay inactive until edit
        // mode is turned on.
        setEditMode(false);
    }

    public void setModel(FenneVioModel model) {
        if (this.model != null) {
            // The view is unregistered first, so the old model stops calling it.
            this.model.removeView(this);
        }
        // The selection is dropped along with the toggles, so no cell view from the old model
        // stays selected.
        toggleGroup.getToggles().clear();
        toggleGroup.selectToggle(null);

        getChildren().clear();
        cellViews.clear();
        edgeViews.clear();
        this.model = model;

        if (model != null) {
            model.addView(this);

            // Edges go first, but each edge view is sent to the back anyway, so cells always draw
            // above edges.
            addEdges(getModel().getAllEdges());
            addCells(getModel().getAllCells());
        }
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // Because positions are relative, every view re-reads them when the pane size changes.
        for (MicroscopeCellView cellView : cellViews.values()) {
            cellView.onPositionChanged();
        }
        for (EdgeView edgeView : edgeViews.values()) {
            edgeView.onPositionChanged();
        }
    }

    public FenneVioModel getModel() {
        return model;
    }

    public void onModelStructureChanged(List<IEdge> removedEdges, List<ICell> removedCells, List<IEdge> addedEdges, List<ICell> addedCells) {
        // Removals run before additions, so fromJson can swap the whole graph in one call.
        if (removedEdges != null) {
            removeEdges(removedEdges);
        }
        if (removedCells != null) {
            removeCells(removedCells);
        }
        if (addedEdges != null) {
            addEdges(addedEdges);
        }
        if (addedCells != null) {
            addCells(addedCells);
        }
    }

    private void addEdges(List<IEdge> edges) {
        for (IEdge edge : edges) {
            try {
                EdgeView edgeView = new EdgeView(this, edge);
                edgeViews.put(edge, edgeView);
                getChildren().add(edgeView);
                // Keeps edges behind all cells added earlier.
                edgeView.toBack();
            } catch (Exception e) {
                // Any failure to build an edge view is turned into an unchecked exception that
                // names the edge, and the loop stops there.
                throw new RuntimeException("failed to add " + edge, e);
            }

        }
    }

    private void removeEdges(List<IEdge> edges) {
        for (IEdge edge : edges) {
            getChildren().remove(edgeViews.remove(edge));
        }
    }

    private void addCells(List<ICell> cells) {
        for (ICell cell : cells) {
            MicroscopeCellView cellView = new MicroscopeCellView(this, cell);
            cellView.setToggleGroup(toggleGroup);
            cellViews.put(cell, cellView);
            getChildren().add(cellView);
            nodeGestures.makeDraggable(cellView);
        }
    }

    private void removeCells(List<ICell> cells) {
        for (ICell cell : cells) {
            MicroscopeCellView cellView = cellViews.remove(cell);
            // The toggle group is detached so the removed view can no longer take part in the
            // selection.
            cellView.setToggleGroup(null);
            getChildren().remove(cellView);
        }
    }

    public ToggleGroup getToggleGroup() {
        return toggleGroup;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        nodeGestures.setEditMode(editMode);
    }

    public void onCellPositionChanged(MicroscopeCellView microscopeCellView) {
        // Only edges that have a view are moved. Edges missing from edgeViews are skipped.
        for (IEdge edge : microscopeCellView.getCell().getEdges()) {
            EdgeView edgeView = edgeViews.get(edge);
            if (edgeView != null) {
                edgeView.updatePosition();
            }
        }
    }
}
