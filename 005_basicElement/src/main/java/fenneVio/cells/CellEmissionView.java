/*
 * Lets a user view and edit which incoming edges of a cell emit into which outgoing edges. Nodes
 * for incoming edges sit in a column anchored left, nodes for outgoing edges in a column anchored
 * right, and an overlay pane holds lines that each carry an InOutPair naming the two nodes they
 * join. setCellBehaviour rebuilds both columns and the lines from a cell and an optional
 * behaviour. Drags between columns, "Link all" and the per-node menus then add or remove lines,
 * and getEmissionMap turns the lines back into a map. sourceNode and currentLine hold the drag in
 * progress and are reset to null when it ends.
 */
package fenneVio.cells;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.input.MouseDragEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;

import fenneVio.prototype.graph.ICell;
import fenneVio.prototype.graph.IEdge;

public class CellEmissionView extends AnchorPane {

    /**
     * Node the current drag started on; null when no drag is in progress.
     */
    private Node sourceNode;
    /**
     * Line being drawn by the current drag; it gets no InOutPair until it is dropped on a valid
     * target.
     */
    private Line currentLine;

    private EventHandler<MouseEvent> dragDetectedHandler;
    private EventHandler<MouseDragEvent> dragReleasedHandler;
    private EventHandler<MouseEvent> dragEnteredHandler;

    /**
     * Mouse-transparent overlay, so lines never take clicks or drag events meant for the edge
     * nodes beneath.
     */
    private Pane lineRoot;
    private VBox inEdgesPane;
    private VBox outEdgesPane;

    public CellEmissionView() {

        getStyleClass().add("cellEmissionView");

        lineRoot = new Pane();

        inEdgesPane = new VBox();
        outEdgesPane = new VBox();

        inEdgesPane.getStyleClass().add("edgePane");
        outEdgesPane.getStyleClass().add("edgePane");

        AnchorPane.setLeftAnchor(inEdgesPane, 0.0);
        AnchorPane.setRightAnchor(outEdgesPane, 0.0);

        lineRoot.setMouseTransparent(true);

        getChildren().addAll(inEdgesPane, outEdgesPane, lineRoot);


        MenuItem linkAllItem = new MenuItem("Link all");
        linkAllItem.setOnAction(e -> linkAllNodes());


        MenuItem clearLinesItem = new MenuItem("Clear");
        clearLinesItem.setOnAction(e -> clearLines());


        ContextMenu contextMenu = new ContextMenu(linkAllItem, clearLinesItem);

        setOnContextMenuRequested(event -> {
            // An edge node's own menu consumes the event before it bubbles up here, so only one
            // menu opens.
            if (event.isConsumed())
                return;

            contextMenu.show(CellEmissionView.this, event.getScreenX(), event.getScreenY());
            event.consume();
        });

        dragDetectedHandler = evt -> {

            // A new line starts only when no drag is pending.
            if (currentLine == null) {
                sourceNode = (Node) evt.getSource();
                currentLine = createLine();
                // The line starts as a point on the source node's inner side: the right edge of an
                // in node or the left edge of an out node. The drag handlers then move the other
                // end.
                if (inEdgesPane.getChildren().contains(sourceNode)) {
                    updateLinePos(sourceNode, currentLine, true, false);
                    currentLine.setEndY(currentLine.getStartY());
                    currentLine.setEndX(currentLine.getStartX());
                } else if (outEdgesPane.getChildren().contains(sourceNode)) {
                    updateLinePos(sourceNode, currentLine, false, true);
                    currentLine.setStartY(currentLine.getEndY());
                    currentLine.setStartX(currentLine.getEndX());
                }
                // A full press-drag-release gesture is needed for other nodes to receive the
                // drag-entered and drag-released events.
                sourceNode.startFullDrag();
                // Index 0 draws the new line beneath the lines already there.
                lineRoot.getChildren().add(0, currentLine);
                evt.consume();
            }
        };

        dragReleasedHandler = evt -> {

            Node source = (Node) evt.getSource();

            boolean validLine = false;

            // A drop counts only when the source and target lie in opposite columns; the in/out
            // roles come from the columns, so dragging either way gives the same pair.
            if (isValueGesture(sourceNode, source)) {

                Node in = null;
                Node out = null;

                if (inEdgesPane.getChildren().contains(sourceNode)) {
                    in = sourceNode;
                } else if (outEdgesPane.getChildren().contains(sourceNode)) {
                    out = sourceNode;
                }

                if (inEdgesPane.getChildren().contains(source)) {
                    in = source;
                } else if (outEdgesPane.getChildren().contains(source)) {
                    out = source;
                }

                if (in != null && out != null) {
                    // Setting the pair is what lets updateLinePositions and getEmissionMap use
                    // this line.
                    currentLine.setUserData(new InOutPair(in, out));
                    validLine = true;
                }
            }

            if (!validLine)
                lineRoot.getChildren().remove(currentLine);

            evt.consume();

            sourceNode = null;
            currentLine = null;
        };

        dragEnteredHandler = evt -> {

            Object source = evt.getSource();

            if (source instanceof  Node && currentLine != null && isValueGesture(sourceNode, (Node) source)) {
                Node node =  (Node)source;

                if (inEdgesPane.getChildren().contains(sourceNode)) {
                    // Snaps the line's free end to the entered node while the pointer is over a
                    // valid target.
                    updateLinePos(node, currentLine, false, true);
                } else if (outEdgesPane.getChildren().contains(sourceNode)) {
                    updateLinePos(node, currentLine, true, false);
                }

                evt.consume();
            }
        };

        // A drag ending outside any edge node discards the pending line
        setOnMouseReleased(evt -> {
            lineRoot.getChildren().remove(currentLine);
            // Clearing currentLine lets dragDetectedHandler start a fresh line on the next drag.
            currentLine = null;
            sourceNode = null;
        });

        setOnMouseDragged(evt -> {
            if (currentLine != null) {

                Node pickResult = evt.getPickResult().getIntersectedNode();

                // Over a valid target the end stays where dragEnteredHandler snapped it; anywhere
                // else it follows the pointer, in this pane's coordinates.
                if (!isValueGesture(sourceNode, pickResult)) {

                    if (inEdgesPane.getChildren().contains(sourceNode)) {
                        currentLine.setEndX(evt.getX());
                        currentLine.setEndY(evt.getY());
                    } else if (outEdgesPane.getChildren().contains(sourceNode)) {
                        currentLine.setStartX(evt.getX());
                        currentLine.setStartY(evt.getY());
                    }
                }

                evt.consume();
            }
        });

    }

    /**
     * Adds one line for each in/out pair of nodes whose user data is an IEdge. For example, 2 in
     * nodes and 3 out nodes give 6 lines.
     */
    private void linkAllNodes() {

        for (Node inNode : inEdgesPane.getChildren()) {
            Object inData = inNode.getUserData();
            if (inData instanceof IEdge) {
                for (Node outNode : outEdgesPane.getChildren()) {
                    Object outData = outNode.getUserData();
                    if (outData instanceof IEdge) {
                        Line line = createLine();
                        line.setUserData(new InOutPair(inNode, outNode));
                        lineRoot.getChildren().add(line);
                    }
                }
            }
        }

        updateLinePositions();
    }

    /**
     * Built fresh from the lines on each call. An in edge with no lines is absent rather than
     * mapped to an empty set, and several lines between the same pair give one set entry.
     */
    public Map<IEdge, Set<IEdge>> getEmissionMap() {

        Map<IEdge, Set<IEdge>> emissionMap = new HashMap<>();

        for (Node lineNode : lineRoot.getChildren()) {
            Object userData = lineNode.getUserData();

            if (userData instanceof InOutPair) {
                Object inObj = ((InOutPair)userData).in.getUserData();
                Object outObj = ((InOutPair)userData).out.getUserData();
                if (inObj instanceof IEdge && outObj instanceof IEdge)  {
                    emissionMap.computeIfAbsent((IEdge) inObj, iEdge -> new HashSet<>())
                            .add((IEdge) outObj);
                }
            }
        }

        return emissionMap;
    }

    private static void updateLinePos(Node sourceNode, Line line, boolean updateStart, boolean updateEnd) {

        // The node's bounds plus its column's offset give a point in the coordinates of the pane
        // holding the columns. For example, node minX 0, minY 20, width 80, height 30 in a column
        // at (0, 10) gives y = 20 + 15 + 10 = 45, start (80, 45) and end (0, 45).
        Bounds bounds = sourceNode.getBoundsInParent();
        Bounds parentBounds = sourceNode.getParent().getBoundsInParent();

        double x = bounds.getMinX() + parentBounds.getMinX();
        double y = bounds.getMinY() + bounds.getHeight() / 2 + parentBounds.getMinY();

        if (updateStart) {
            line.setStartX(x + bounds.getWidth());
            line.setStartY(y);
        }

        if (updateEnd) {
            line.setEndX(x);
            line.setEndY(y);
        }
    }

    /**
     * A null node, or two nodes in the same column, gives false.
     */
    private boolean  isValueGesture(Node origin, Node target) {
        return (inEdgesPane.getChildren().contains(origin) && outEdgesPane.getChildren().contains(target))
                || (outEdgesPane.getChildren().contains(origin) && inEdgesPane.getChildren().contains(target));
    }

    private void clearLines() {
        lineRoot.getChildren().clear();
    }

    public void setCellBehaviour(ICell cell, ICellBehaviour behaviour) {

        // Old lines point at nodes about to be discarded, so they are removed before the columns
        // are rebuilt.
        clearLines();

        inEdgesPane.getChildren().clear();
        outEdgesPane.getChildren().clear();

        Map<IEdge, Node> outNodeMap = new HashMap<>();

        // Out nodes are built first so outNodeMap is complete when the in edges look up their
        // emission targets.
        for (IEdge outEdge : cell.getDestinationEdges()) {
            Node node = createElemNode(cell, outEdge);
            outNodeMap.put(outEdge, node);
            outEdgesPane.getChildren().add(node);
        }

        for (IEdge inEdge : cell.getSourceEdges()) {
            Node inNode = createElemNode(cell, inEdge);
            inEdgesPane.getChildren().add(inNode);

            // With no behaviour, the columns are shown without lines. Emission targets that are
            // not destination edges of this cell get no line.
            if (behaviour != null) {
                for (IEdge outEdges : behaviour.getEmission(inEdge)) {
                    Node outNode = outNodeMap.get(outEdges);
                    if (outNode != null) {
                        Line line = createLine();
                        line.setUserData(new InOutPair(inNode, outNode));
                        lineRoot.getChildren().add(line);
                    }
                }
            }
        }

        updateLinePositions();
    }

    private static Line createLine() {
        Line line = new Line();
        line.getStyleClass().add("emissionLine");
        return line;
    }

    @Override
    protected void layoutChildren() {
        // The columns are placed first, so line ends are computed from their final bounds.
        super.layoutChildren();
        updateLinePositions();
    }

    private void updateLinePositions() {
        for (Node lineNode : lineRoot.getChildren()) {
            Object userData = lineNode.getUserData();
            // Lines without a pair, such as one still being dragged, are left alone.
            if (lineNode instanceof Line && userData instanceof InOutPair) {
                // The start goes to the right edge of the in node and the end to the left edge of
                // the out node.
                updateLinePos(((InOutPair)userData).in, (Line) lineNode, true, false);
                updateLinePos(((InOutPair)userData).out, (Line) lineNode, false, true);
            }
        }
    }

    private Node createElemNode(ICell cell, IEdge t) {

        Text text = new Text(t.getOtherCell(cell).getName());
        // A transparent label makes picks and drag events land on the StackPane, which carries the
        // edge and the handlers.
        text.setMouseTransparent(true);

        StackPane node = new StackPane(text);
        node.getStyleClass().add("edgeElem");
        // getEmissionMap and linkAllNodes read the edge back from this user data.
        node.setUserData(t);
        node.setOnDragDetected(dragDetectedHandler);
        node.setOnMouseDragReleased(dragReleasedHandler);
        node.setOnMouseDragEntered(dragEnteredHandler);

        // Keeps the attached lines in step whenever the node is moved or resized.
        node.boundsInParentProperty().addListener((InvalidationListener)e -> updateLinePositions());

        // While the pointer is over this node, every line not attached to it gets the notConnected
        // pseudo class. Leaving the node passes false and clears it.
        node.hoverProperty().addListener((ChangeListener<Boolean>) (obs, ov, nv) -> {
            Parent parent = node.getParent();

            for (Node lineNode : lineRoot.getChildren()) {
                Object userData = lineNode.getUserData();
                if (userData instanceof InOutPair) {

                    boolean connected = false;

                    if (parent == inEdgesPane) {
                        connected = ((InOutPair) userData).in == node;
                    } else if (parent == outEdgesPane) {
                        connected = ((InOutPair) userData).out == node;
                    }

                    lineNode.pseudoClassStateChanged(
                            PseudoClass.getPseudoClass("notConnected"),
                            nv && !connected);
                }
            }
        });


        MenuItem linkAllNodeLineItem = new MenuItem("Link All Edge");
        linkAllNodeLineItem.setOnAction(e -> {

            List<Node> targetNodes = null;
            Parent parent = node.getParent();

            // The target column is whichever column this node is not in.
            if (parent == inEdgesPane) {
                targetNodes = outEdgesPane.getChildren();
            } else if (parent == outEdgesPane) {
                targetNodes = inEdgesPane.getChildren();
            }

            if (targetNodes != null) {

                for (Node targetNode : targetNodes) {
                    Line line = createLine();

                    Node inNode;
                    Node outNode;

                    if (parent == inEdgesPane) {
                        inNode = node;
                        outNode = targetNode;
                    } else {
                        inNode = targetNode;
                        outNode = node;
                    }

                    line.setUserData(new InOutPair(inNode, outNode));
                    lineRoot.getChildren().add(line);
                }

                updateLinePositions();
            }

        });

        MenuItem clearNodeLineItem = new MenuItem("Clear Edge");
        clearNodeLineItem.setOnAction(e -> {

            Parent parent = node.getParent();

            // Uses the iterator's remove so lines can be dropped while the list is being walked.
            for (Iterator<Node> nodeIte = lineRoot.getChildren().iterator(); nodeIte.hasNext(); ) {
                Node lineNode = nodeIte.next();
                Object userData = lineNode.getUserData();

                if (userData instanceof InOutPair) {

                    boolean connected = false;

                    if (parent == inEdgesPane) {
                        connected = ((InOutPair) userData).in == node;
                    } else if (parent == outEdgesPane) {
                        connected = ((InOutPair) userData).out == node;
                    }

                    if (connected)
                        nodeIte.remove();
                }
            }
        });

        ContextMenu contextMenu = new ContextMenu(linkAllNodeLineItem, clearNodeLineItem);
        node.setOnContextMenuRequested(e -> {
            contextMenu.show(node, e.getScreenX(), e.getScreenY());
            e.consume();
        });

        return node;
    }

    /**
     * Nodes are compared by identity (==) where a line's pair is matched against a hovered or
     * selected node.
     */
    private static class InOutPair {
        private final Node in;
        private final Node out;

        public InOutPair(Node in, Node out) {
            this.in = in;
            this.out = out;
        }
    }
}
