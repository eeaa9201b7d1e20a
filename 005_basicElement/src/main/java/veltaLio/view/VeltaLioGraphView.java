/*
 * Graph editor with a left-hand panel of edit-mode toggles and a palette of node types, beside a
 * graph area whose cells and edges come from the two factory overrides. A new node is made by
 * pressing a palette entry and dragging. The press shows a snapshot popup, the view-wide drag
 * filter moves the popup and records the drop point in draggedCoord, and the release adds a cell
 * there. The toggle group and the editMode property follow each other: buttons set the mode, and a
 * listener selects the matching button.
 */
package veltaLio.view;

import com.galrolia.graph.Cell;
import com.galrolia.graph.Edge;
import com.galrolia.graph.GraphModel;
import com.galrolia.graph.javafx.impl.ArrowEdgeView;
import com.galrolia.graph.javafx.impl.GraphCellJavafxView;
import com.galrolia.graph.javafx.impl.GraphEdgeJavafxView;
import com.galrolia.graph.javafx.impl.GraphEditMode;
import com.galrolia.graph.javafx.impl.GraphView;
import com.galrolia.utils.math.PointXY;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;

import javafx.geometry.Point2D;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;
import javafx.stage.Popup;

public class VeltaLioGraphView extends GraphView<AcqNode, Void> {

    /**
     * This shift is applied to the last drop point on each press. A press and release with no drag
     * therefore places the new cell beside the previous one rather than on top of it.
     */
    private static final double NEW_CELL_OFFSET = 20;

    private Popup dragPopup;

    /**
     * Shared by all palette entries and the drag filter; it holds the last recorded drop point in
     * graph-area coordinates.
     */
    private PointXY draggedCoord = new PointXY();

    public VeltaLioGraphView(GraphModel<AcqNode, Void> graph) {
        super(graph);
        dragPopup = new Popup();
        VBox availableNodePane = new VBox();
        // The order here is the palette's order, top to bottom.
        VeltaLioNodeType[] nodeTypes = new VeltaLioNodeType[]{
            VeltaLioNodeType.AcquisitionStart,
            VeltaLioNodeType.AcquisitionEnd,
            VeltaLioNodeType.Image,
            VeltaLioNodeType.Condition,
            VeltaLioNodeType.Variable,
            VeltaLioNodeType.MDA,
            VeltaLioNodeType.Time,
            VeltaLioNodeType.Channel,
            VeltaLioNodeType.ZStack,
            VeltaLioNodeType.Autofocus,
            VeltaLioNodeType.Position,
            VeltaLioNodeType.Tiling,
            VeltaLioNodeType.FRAP
        };
        for (VeltaLioNodeType type : nodeTypes) {
            availableNodePane.getChildren().add(createAvailableNode(type));
        }
        availableNodePane.getStyleClass().add("availableNodeContainer");
        HBox editModePane = new HBox();
        ToggleButton moveModeBtn = new ToggleButton("Move");
        moveModeBtn.setOnAction(e -> setEditMode(GraphEditMode.MOVE_CELL));
        ToggleButton linkModeBtn = new ToggleButton("Link");
        linkModeBtn.setOnAction(e -> setEditMode(GraphEditMode.DRAW_LINE_EDGE));
        ToggleButton linkPolyLineModeBtn = new ToggleButton("Link");
        linkPolyLineModeBtn.setOnAction(e -> setEditMode(GraphEditMode.DRAW_POLYLINE_EDGE));

        ToggleGroup group = new ToggleGroup();
        moveModeBtn.setToggleGroup(group);
        linkModeBtn.setToggleGroup(group);
        linkPolyLineModeBtn.setToggleGroup(group);
        
        // Keeps the toggles in step when the mode is changed from elsewhere; the direct call below
        // selects the button for the starting mode.
        editModeProperty().addListener((obs, ov, nv) -> editEditMode(moveModeBtn, linkModeBtn, linkPolyLineModeBtn, group, nv));
        //group events to buttons
        editEditMode(moveModeBtn, linkModeBtn, linkPolyLineModeBtn, group, getEditMode());

        editModePane.getChildren().addAll(moveModeBtn, linkPolyLineModeBtn);
        VBox leftNode = new VBox(editModePane, availableNodePane);
        VBox.setVgrow(availableNodePane, Priority.ALWAYS);
        setLeft(leftNode);

        Pane container = getGraphElemContainer();

        // A filter sees drag-over events before any child can consume them. It converts the screen
        // position into the graph container's local space for the drop and recentres the popup on
        // the pointer.
        addEventFilter(MouseDragEvent.MOUSE_DRAG_OVER, event -> {
            Point2D screenToLocal = container.screenToLocal(event.getScreenX(), event.getScreenY());
            draggedCoord.set(screenToLocal.getX(), screenToLocal.getY());
            dragPopup.setX(event.getScreenX() - dragPopup.getWidth() / 2.0);
            dragPopup.setY(event.getScreenY() - dragPopup.getHeight() / 2.0);
        });
    }
    
	protected void editEditMode(ToggleButton moveModeBtn, ToggleButton linkModeBtn, ToggleButton linkPolyLineModeBtn,
			ToggleGroup group, GraphEditMode mode) {
		// Modes other than these three leave the current selection as it is.
		switch(mode) {
		case DRAW_LINE_EDGE:
			group.selectToggle(linkModeBtn);
			break;
		case DRAW_POLYLINE_EDGE:
			group.selectToggle(linkPolyLineModeBtn);
			break;
		case MOVE_CELL:
			group.selectToggle(moveModeBtn);	
			break;
		}
	}

    protected StackPane createAvailableNode(VeltaLioNodeType type) {
        StackPane stackPane = new StackPane(new Text(type.toString()));       
        stackPane.getStyleClass().add("availableNode");
        // A full press-drag-release gesture is needed so that MOUSE_DRAG_OVER events reach the
        // view's filter while the button is held.
        stackPane.setOnDragDetected(event -> stackPane.startFullDrag());
        stackPane.setOnMousePressed(event -> {
            // Example: with the last drop at (100, 50), a press makes it (120, 70); any drag-over
            // then overwrites it with the pointer position.
            draggedCoord.set(draggedCoord.getX() + NEW_CELL_OFFSET, draggedCoord.getY() + NEW_CELL_OFFSET);
            // The popup shows an image of this palette entry, centred on the pointer.
            dragPopup.getContent().setAll(new ImageView(stackPane.snapshot(null, null)));
            dragPopup.setX(event.getScreenX() - dragPopup.getWidth() / 2.0);
            dragPopup.setY(event.getScreenY() - dragPopup.getHeight() / 2.0);
            dragPopup.show(getScene().getWindow());
            event.consume();
        });
        stackPane.setOnMouseReleased(event -> {
            // The release is delivered to the pressed palette entry, not to the drop target, so
            // the cell is added wherever draggedCoord last pointed.
            Cell<AcqNode, Void> cell = getGraphModel().addCell(VeltaLioNodeType.createAcqNode(type));
            cell.setXY(draggedCoord.getX(), draggedCoord.getY());
            dragPopup.hide();
            event.consume();
        });

        return stackPane;
    }

    @Override
    protected GraphCellJavafxView<AcqNode, Void> createCellView(Cell<AcqNode, Void> cell) {
        VeltaLioCellView veltaLioCellView = new VeltaLioCellView(this, cell);
        // A double click on a cell opens its parameter editor.
        veltaLioCellView.getNode().addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
            if (e.getClickCount() == 2) {
                veltaLioCellView.startParamEdition();
            }
        });
        return veltaLioCellView;
    }

    @Override
    protected GraphEdgeJavafxView<AcqNode, Void> createEdgeView(Edge<AcqNode, Void> edge) {
        return (GraphEdgeJavafxView) new ArrowEdgeView(this, edge); 
    }

}
