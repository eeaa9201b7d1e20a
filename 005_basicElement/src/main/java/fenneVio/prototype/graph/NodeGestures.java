/*
 * Lets cell nodes be dragged with the mouse to change the relative position of their ICell.
 * makeDraggable attaches three event filters to a node. The press filter records the offset
 * between the node's centre and the pointer. The drag filter turns the pointer position plus that
 * offset into a fraction of the root region's size and writes it into the cell. Cells only move
 * while edit mode is on.
 */
package fenneVio.prototype.graph;

import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Region;

public class NodeGestures {
    private boolean editMode;

    /**
     * One context is shared by all nodes, which works because only one press-and-drag happens at a
     * time.
     */
    private final DragContext dragContext = new DragContext();
    private final Region root;

    public NodeGestures(Region root) {
        this.root = root;
    }

    public Region getRoot() {
        return root;
    }

    public void makeDraggable(Node node) {
        node.addEventFilter(MouseEvent.MOUSE_PRESSED, onMousePressedEventHandler);
        node.addEventFilter(MouseEvent.MOUSE_DRAGGED, onMouseDraggedEventHandler);
        node.addEventFilter(MouseEvent.MOUSE_RELEASED, onMouseReleasedEventHandler);
    }

    public void makeUndraggable(Node node) {
        node.removeEventFilter(MouseEvent.MOUSE_PRESSED, onMousePressedEventHandler);
        node.removeEventFilter(MouseEvent.MOUSE_DRAGGED, onMouseDraggedEventHandler);
        node.removeEventFilter(MouseEvent.MOUSE_RELEASED, onMouseReleasedEventHandler);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public boolean isEditMode() {
        return editMode;
    }

    private final EventHandler<MouseEvent> onMousePressedEventHandler = event -> {
        Node node = (Node) event.getSource();

        // Stores the node centre minus the pointer position. For example, bounds 100..140 give a
        // centre of 120, and a press at screen x=500 stores -380. This runs for any button and in
        // any mode.
        dragContext.x = ((node.getBoundsInParent().getMinX() + node.getBoundsInParent().getMaxX()) / 2.0) - event.getScreenX();
        dragContext.y = ((node.getBoundsInParent().getMinY() + node.getBoundsInParent().getMaxY()) / 2.0) - event.getScreenY();
    };

    private final EventHandler<MouseEvent> onMouseDraggedEventHandler = event -> {
        if (event.getButton() == MouseButton.PRIMARY) {
            Node node = (Node) event.getSource();

            // Continuing the example, dragging to screen x=530 gives 150. Dividing by a root width
            // of 600 gives a stored position of 0.25, so the centre moves with the pointer by the
            // same distance.
            double offsetX = event.getScreenX() + dragContext.x;
            double offsetY = event.getScreenY() + dragContext.y;

            double scaleX = getRoot().getWidth();
            double scaleY = getRoot().getHeight();

            offsetX /= scaleX;
            offsetY /= scaleY;


            // Only nodes whose user data is an ICell are moved. The event is consumed only when
            // the move happens, so in view mode the node still gets it.
            if (node.getUserData() instanceof ICell) {
                ICell iCell = (ICell) node.getUserData();

                if (editMode) {
                    iCell.setPosX(offsetX);
                    iCell.setPosY(offsetY);
                    event.consume();
                }
            }
        }
    };

    final EventHandler<MouseEvent> onMouseReleasedEventHandler = event -> {
        if (editMode) {
        }
    };

    /**
     * Offsets in pixels, written on press and read on each drag.
     */
    public static class DragContext {
        double x;

        double y;
    }
}
