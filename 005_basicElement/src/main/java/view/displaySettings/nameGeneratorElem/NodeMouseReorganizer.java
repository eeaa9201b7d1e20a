/*
 * Wraps a pane in a stack so its children can be reordered by dragging. Each child of root gets
 * drag handlers, and a mouse-transparent snapshot of the dragged child follows the pointer on a
 * layer above root. When the drag enters another child, the dragged child moves to that child's
 * index and the order listeners run. draggedNode is the shared state: it is set when a drag is
 * detected and cleared when the drag is done. Children added to root later gain handlers, and
 * removed children lose them, through a list listener.
 */
package view.displaySettings.nameGeneratorElem;

import com.galrolia.utils.consumer.RunnableList;

import javafx.animation.TranslateTransition;
import javafx.collections.ListChangeListener;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.effect.ColorAdjust;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Duration;

/**
 * Aim at providing a drag and drop on a pane
 */
class NodeMouseReorganizer extends StackPane {

    /**
     * Set when a drag starts and reset once that drag is done.
     */
    Node draggedNode = null;
    /**
     * When false, new drags cannot start; a drag already under way carries on.
     */
    private boolean movable = true;
    /**
     * Pane whose children are reordered; the preview position is also computed in its coordinates.
     */
    private Pane root;
    private RunnableList orderChangedListeners = new RunnableList();
    ImageView iv = new ImageView();
    /**
     * Pointer position inside the node when the drag began, subtracted so the preview keeps the
     * same grab point: grabbing 10 px from the node's left with the pointer at root x 110 puts the
     * preview at x 100.
     */
    private double offsetX;
    private double offsetY;
    /**
     * Layer stacked above root that holds the following image; it is mouse-transparent so drag
     * events reach the nodes beneath.
     */
    private StackPane previewContainer;

    public NodeMouseReorganizer(Pane root) {
        // Root itself receives the drag-over handler that moves the preview.
        this(root, root);
    }

    /**
     * draggableRoot gets a handler so the preview keeps following while the pointer is over it and
     * not over a child.
     */
    public NodeMouseReorganizer(Pane root, Pane draggableRoot) {
        this.root = root;
        setAlignment(Pos.TOP_LEFT);
        getStyleClass().add("nodeReorganizer");
        previewContainer = new StackPane();
        previewContainer.setMouseTransparent(true);
        previewContainer.getChildren().addAll(iv);
        previewContainer.setAlignment(Pos.TOP_LEFT);
        // Bound to root's size so the preview layer covers the same area as root.
        prefWidthProperty().bind(root.widthProperty());
        prefHeightProperty().bind(root.heightProperty());
        ColorAdjust colorAdjust = new ColorAdjust();
        colorAdjust.setBrightness(0.06d);
        iv.setEffect(colorAdjust);
        iv.setVisible(false);
        iv.setTranslateZ(1d);
        // Moves the preview and accepts the drag only while a drag started by this reorganizer is
        // active.
        draggableRoot.setOnDragOver((event) -> {
            if (draggedNode != null) {
                updateSnapPosition(event);
                event.acceptTransferModes(TransferMode.ANY);
            }
            event.consume();
        });

        // Children present now get handlers here; the listener below covers later additions.
        for (Node node : root.getChildren()) {
            addDragAndDrop(node);
        }
        root.getChildren().addListener(new ListChangeListener<Node>() {
            @Override
            public void onChanged(Change<? extends Node> c) {
                while (c.next()) {
                    // Reordering during a drag removes and then re-adds the dragged child, so its
                    // handlers are cleared and then installed again.
                    for (Node node : c.getAddedSubList()) {
                        addDragAndDrop(node);
                    }
                    for (Node node : c.getRemoved()) {
                        remove(node);
                    }
                }
            }
        });
        // Root goes first, so the preview layer is drawn above it.
        getChildren().addAll(root,previewContainer);
    }


    /**
     * Clears all six drag handlers that addDragAndDrop sets.
     */
    protected void remove(Node node) {
        node.setOnDragDetected(null);
        node.setOnDragOver(null);
        node.setOnDragEntered(null);
        node.setOnDragExited(null);
        node.setOnDragDropped(null);
        node.setOnDragDone(null);

    }

    public void addDragAndDrop(Node node) {
        TranslateTransition transition = new TranslateTransition();
        transition.setNode(node);
        transition.setDuration(Duration.millis(500));
        node.setOnDragDetected((MouseEvent event) -> {
            if (movable) {
                Dragboard db = node.startDragAndDrop(TransferMode.MOVE);
                draggedNode = node;
                ClipboardContent content = new ClipboardContent();
                // The dragboard string is what the node drag-over handler checks with hasString.
                content.putString(draggedNode.toString());
                db.setContent(content);
                // Snapshot is taken before the node is hidden so the image shows it.
                WritableImage snapshot = node.snapshot(null, null);
                offsetX = event.getX();
                offsetY = event.getY();
                startFollowing(snapshot);
                draggedNode.setVisible(false);//Hide the node
                event.consume();
            }
        });
        // Always accepts MOVE, but the preview moves only when the dragboard carries a string.
        node.setOnDragOver((event) -> {
            if (event.getDragboard().hasString()) {
                updateSnapPosition(event);
            }
            event.acceptTransferModes(TransferMode.MOVE);
            event.consume();
        });

        node.setOnDragEntered((event) -> {
            /* move the dragged node to the position of the hovered node */
            if (event.getGestureSource() != node && draggedNode != null) {
                // Index is read before removal. Dragging from 0 onto index 2: after removal the
                // hovered node sits at 1, so inserting at 2 lands after it. Dragging from 3 onto
                // 1: removal shifts nothing before it, so the node lands before the hovered one.
                int i = root.getChildren().indexOf(node);
                root.getChildren().remove(draggedNode);
                root.getChildren().add(i, draggedNode);
                orderChangedListeners.run();
            }
            event.acceptTransferModes(TransferMode.MOVE);
            // Shown briefly to snapshot it in its new place, then hidden again while dragging
            // continues.
            if (draggedNode != null) {
                draggedNode.setVisible(true);
                WritableImage snapshot = draggedNode.snapshot(null, null);
                draggedNode.setVisible(false);
                updateImage(snapshot);
            }
            event.consume();
        });

        node.setOnDragExited((event) ->
            event.consume()
        );

        // Success only reflects whether a drag from this reorganizer is active.
        node.setOnDragDropped((event) -> {
            boolean success = false;
            if (draggedNode != null) {
                success = true;
            }
            stopFollowing();
            if (draggedNode != null) {
                draggedNode.setVisible(true);
            }
            /* let the source know whether the string was successfully
             * transferred and used */
            event.setDropCompleted(success);
            event.consume();
        });
        // Runs on the source node once the gesture ends, whether dropped or not, and resets the
        // drag state.
        node.setOnDragDone((event) -> {
            stopFollowing();
            draggedNode.setVisible(true);
            draggedNode = null;
            event.consume();
        });
    }

    private void startFollowing(WritableImage snapshot) {
        iv.setImage(snapshot);
        iv.setVisible(true);
    }

    /**
     * Scene coordinates are converted to root space and the grab offset removed; a VBox preview
     * moves only vertically, an HBox preview only horizontally.
     */
    private void updateSnapPosition(DragEvent event) {
        if (!(root instanceof VBox)) {
            iv.setTranslateX(root.sceneToLocal(event.getSceneX(), event.getSceneY()).getX() - offsetX);
        }
        if (!(root instanceof HBox)) {
            iv.setTranslateY(root.sceneToLocal(event.getSceneX(), event.getSceneY()).getY() - offsetY);
        }
    }

    private void updateImage(WritableImage snapshot) {
        iv.setImage(snapshot);
    }

    private void stopFollowing() {
        iv.setVisible(false);
    }

    /**
     * Listeners run after each reorder step, so one drag can trigger them several times.
     */
    public void addOrderChangedListener(Runnable r) {
        orderChangedListeners.add(r);
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    /**
     * Removes root's drag-over handler and every order listener.
     */
    public void clear() {
        root.setOnDragOver(null);
        orderChangedListeners.clear();
    }

}
