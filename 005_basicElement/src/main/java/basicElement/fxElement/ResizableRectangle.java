/*
 * Shows an editable rectangle in a Group: a main Rectangle, up to eight 5 by 5 handles on its
 * corners and edge midpoints, and a text label pinned at its center. Pressing a handle stores the
 * opposite corner or edge in offsetX/offsetY as an anchor. Each drag then passes that anchor and
 * the pointer to draw(), which rebuilds the rectangle inside the width and height of the supplied
 * bounds; dragging the body moves it instead. Listeners on the rectangle's geometry move the
 * handles after every change, and each mouse-driven step runs the manual-move callbacks. The
 * drawing property rises at a press and falls at a primary-button release that followed a drag.
 */
package basicElement.fxElement;

import com.galrolia.utils.consumer.RunnableList;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.StringProperty;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;

/**
 * Resizable Rectangle, using resize corners
 */
public class ResizableRectangle extends Group {

    private static final String SIZE_UPDATER = "sizeUpdater";
    Rectangle rect = new Rectangle();
    /**
     * Handle rectangles, each 5 by 5; updateResizeRectPos centers each one on a corner or edge
     * midpoint of rect, and the cursor set on each matches that position.
     */
    Rectangle s = new Rectangle(5, 5);
    Rectangle n = new Rectangle(5, 5);
    Rectangle w = new Rectangle(5, 5);
    Rectangle e = new Rectangle(5, 5);
    Rectangle nw = new Rectangle(5, 5);
    Rectangle ne = new Rectangle(5, 5);
    Rectangle sw = new Rectangle(5, 5);
    Rectangle se = new Rectangle(5, 5);
    private Text centerLabel = new Text();
    /**
     * Shared by every press and drag handler. While the body is moved they hold the pointer
     * position of the previous event; while resizing they hold the fixed anchor computed at the
     * press.
     */
    protected double offsetX;
    protected double offsetY;
    /**
     * Only its width and height are read, as the upper limits for x and y; the lower limit is 0.
     */
    ReadOnlyObjectProperty<Bounds> boundsInParent;
    /**
     * Run after each drag step that moved or resized the rectangle; calls from code to draw() or
     * to the setters do not run them.
     */
    private RunnableList manualMoveListeners = new RunnableList();
    /**
     * Used by the top and bottom handles: passing the current left and right edges as anchor and
     * pointer keeps the horizontal extent, clamped to the parent width, so only y follows the
     * pointer from the anchor in offsetY.
     */
    private final EventHandler<? super MouseEvent> verticalCornerResizeDragEvent = value -> {
        modified = true;
        draw(rect.getX(), offsetY, rect.getWidth() + rect.getX(), value.getY());
        manualMoveListeners.run();
        value.consume();
    };
    /**
     * Mirror of the vertical handler for the left and right handles: the current top and bottom
     * edges are passed, so only x follows the pointer from the anchor in offsetX.
     */
    private final EventHandler<? super MouseEvent> horizontalCornerResizeDragEvent = value -> {
        modified = true;
        draw(offsetX, rect.getY(), value.getX(), rect.getHeight() + rect.getY());
        manualMoveListeners.run();
        value.consume();
    };
    /**
     * Fixed at construction: they decide which handles join the group, which axes the body moves
     * on and which axes draw() changes.
     */
    private boolean xResizable, yResizable;
    /**
     * True from a press on the body or a handle until a primary-button release after a drag; a
     * press with no drag leaves it true.
     */
    private BooleanProperty drawing = new SimpleBooleanProperty();
    private ObjectProperty<Color> colorProperty = new SimpleObjectProperty<>();
    private ObjectProperty<Color> fillProperty = new SimpleObjectProperty<>();
    /**
     * Set by every drag handler and cleared by the release handlers, so a release resets drawing
     * only when the gesture changed the rectangle.
     */
    private boolean modified;

    public ResizableRectangle(ReadOnlyObjectProperty<Bounds> boundsInParent) {
        this(boundsInParent, true, true);
    }

    public ResizableRectangle(ReadOnlyObjectProperty<Bounds> boundsInParentProperty, boolean xResizable, boolean yResizable) {
        this(boundsInParentProperty, Color.WHITE, xResizable, yResizable);
    }

    @SuppressWarnings("Duplicates")
    public ResizableRectangle(ReadOnlyObjectProperty<Bounds> boundsInParent, Color color, boolean xResizable, boolean yResizable) {

        getStyleClass().add("resizableRect");

        rect.getStyleClass().add("rectangle");

        colorProperty.set(color);
        // The fill keeps the stroke's RGB at 0.1 opacity, so whatever lies behind the area stays
        // visible; the listener below applies the same rule to each new color.
        fillProperty.set(new Color(color.getRed(), color.getGreen(), color.getBlue(), 0.1));

        colorProperty.addListener((obs, ov, nv) -> {
            // Raising and lowering drawing around the fill update gives observers of drawing a
            // true-then-false pulse on each color change.
            drawing.set(true);
            fillProperty.set(new Color(nv.getRed(), nv.getGreen(), nv.getBlue(), 0.1));
            drawing.set(false);
        });
        rect.fillProperty().bind(fillProperty);
        rect.strokeProperty().bind(colorProperty);

        s.fillProperty().bind(colorProperty);
        n.fillProperty().bind(colorProperty);
        w.fillProperty().bind(colorProperty);
        e.fillProperty().bind(colorProperty);
        nw.fillProperty().bind(colorProperty);
        ne.fillProperty().bind(colorProperty);
        sw.fillProperty().bind(colorProperty);
        se.fillProperty().bind(colorProperty);

        centerLabel.getStyleClass().add("roiChartIndex");
        // Binds the label's translation to the rectangle's center, e.g. x=10 and width=100 give
        // 60. The Text's own origin sits there, not the middle of the text.
        centerLabel.translateXProperty().bind(rect.xProperty().add(rect.widthProperty().divide(2)));
        centerLabel.translateYProperty().bind(rect.yProperty().add(rect.heightProperty().divide(2)));

        this.xResizable = xResizable;
        this.yResizable = yResizable;

        this.boundsInParent = boundsInParent;

        /* ************* */
        /*      draw     */
        /* ************* */

        getChildren().addAll(rect);
        // Handles join the group only for enabled axes: e and w for x, s and n for y, and the four
        // corners only when both are enabled. Handlers are still attached to all eight below, but
        // a handle outside the group gets no mouse events.
        if (xResizable) {
            getChildren().addAll(e, w);
        }
        if (yResizable) {
            getChildren().addAll(s, n);
        }
        if (xResizable && yResizable) {
            getChildren().addAll(se, ne, sw, nw);
        }
        // Added last, so the label is drawn above the rectangle and its handles.
        getChildren().add(centerLabel);

        s.getStyleClass().add(SIZE_UPDATER);
        n.getStyleClass().add(SIZE_UPDATER);
        w.getStyleClass().add(SIZE_UPDATER);
        e.getStyleClass().add(SIZE_UPDATER);
        nw.getStyleClass().add(SIZE_UPDATER);
        ne.getStyleClass().add(SIZE_UPDATER);
        sw.getStyleClass().add(SIZE_UPDATER);
        se.getStyleClass().add(SIZE_UPDATER);

        nw.setCursor(Cursor.NW_RESIZE);
        ne.setCursor(Cursor.NE_RESIZE);
        sw.setCursor(Cursor.SW_RESIZE);
        se.setCursor(Cursor.SE_RESIZE);
        n.setCursor(Cursor.N_RESIZE);
        e.setCursor(Cursor.E_RESIZE);
        w.setCursor(Cursor.W_RESIZE);
        s.setCursor(Cursor.S_RESIZE);


        // The signs point from each handle to the opposite side. +1 adds the rectangle's width or
        // height to the handle's center, -1 subtracts it, and 0 leaves that axis on the handle
        // itself.
        addCornerResizeEvents(nw, 1, 1);
        addCornerResizeEvents(sw, 1, -1);
        addCornerResizeEvents(ne, -1, 1);
        addCornerResizeEvents(se, -1, -1);

        addVerticalResizeEvents(n, 1);
        addVerticalResizeEvents(s, -1);
        addHorizontalResizeEvents(w, 1);
        addHorizontalResizeEvents(e, -1);

        // Every geometry change repositions the handles, whether it comes from a drag, from draw()
        // or from the public setters.
        rect.xProperty().addListener((obs, ov, nv) -> updateResizeRectPos());
        rect.yProperty().addListener((obs, ov, nv) -> updateResizeRectPos());
        rect.widthProperty().addListener((obs, ov, nv) -> updateResizeRectPos());
        rect.heightProperty().addListener((obs, ov, nv) -> updateResizeRectPos());

        // allow move
        if (xResizable || yResizable) {
            rect.setOnMousePressed(value -> {
                drawing.set(true);
                offsetX = value.getX();
                offsetY = value.getY();
                value.consume();
            });
            rect.setOnMouseDragged(value -> {
                modified = true;
                // Delta since the previous event; an axis that is not resizable does not move.
                // setX/setY change rect's geometry, not its transform, so event coordinates stay
                // in one space across the whole drag.
                double moveX = xResizable ? value.getX() - offsetX : 0;
                double moveY = yResizable ? value.getY() - offsetY : 0;
                if (xResizable) {
                    // Clamps x to [0, parent width - width], with the lower bound applied last.
                    // Parent width 200, width 50, x 140 and delta +30 give min(170,150)=150; a
                    // rectangle wider than its parent gets x=0.
                    rect.setX(Math.max(Math.min(rect.getX() + moveX, boundsInParent.get().getWidth() - rect.getWidth()), 0));
                }
                if (yResizable) {
                    rect.setY(Math.max(Math.min(rect.getY() + moveY, boundsInParent.get().getHeight() - rect.getHeight()), 0));
                }

                // Storing the current pointer makes the next delta relative to this event, not to
                // the press.
                offsetX = value.getX();
                offsetY = value.getY();
                manualMoveListeners.run();
                value.consume();
            });
            rect.setOnMouseReleased(value -> {
                // A release with no drag, or with another button, leaves drawing as it is but
                // still consumes the event.
                if (modified && MouseButton.PRIMARY == value.getButton()) {
                    drawing.set(false);
                    modified = false;
                }
                value.consume();
            });
        }

    }

    /**
     * Centers each handle on its point of rect by subtracting half the handle size, e.g. rect x=10
     * and width=100 put ne.x at 10+100-2.5=107.5.
     */
    private void updateResizeRectPos() {
        nw.setY(rect.getY() - nw.getHeight() / 2);
        nw.setX(rect.getX() - nw.getWidth() / 2);

        ne.setX(rect.getX() + rect.getWidth() - ne.getWidth() / 2);
        ne.setY(rect.getY() - ne.getHeight() / 2);

        sw.setX(rect.getX() - sw.getWidth() / 2);
        sw.setY(rect.getY() + rect.getHeight() - sw.getHeight() / 2);

        se.setX(rect.getX() + rect.getWidth() - se.getWidth() / 2);
        se.setY(rect.getY() + rect.getHeight() - se.getHeight() / 2);


        n.setX(rect.getX() + rect.getWidth() / 2 - n.getWidth() / 2);
        n.setY(rect.getY() - n.getHeight() / 2);

        e.setX(rect.getX() + rect.getWidth() - e.getWidth() / 2);
        e.setY(rect.getY() + rect.getHeight() / 2 - e.getHeight() / 2);

        w.setX(rect.getX() - w.getWidth() / 2);
        w.setY(rect.getY() + rect.getHeight() / 2 - w.getHeight() / 2);

        s.setX(rect.getX() + rect.getWidth() / 2 - s.getWidth() / 2);
        s.setY(rect.getY() + rect.getHeight() - s.getHeight() / 2);
    }

    private void addHorizontalResizeEvents(Rectangle corner, int xSign) {
        corner.setOnMouseDragged(horizontalCornerResizeDragEvent);
        addResizePressReleaseEvent(corner, xSign, 0);
    }

    /**
     * Both axes take the anchor and the pointer, so dragging past the anchor flips which side
     * moves instead of giving a negative size. Only primary-button drags resize and are consumed.
     */
    private void addCornerResizeEvents(Rectangle corner, int xSign, int ySign) {
        EventHandler<? super MouseEvent> cornerResizeDragEvent = value -> {
            if (MouseButton.PRIMARY == value.getButton()) {
                modified = true;
                draw(offsetX, offsetY, value.getX(), value.getY());
                manualMoveListeners.run();
                value.consume();
            }
        };
        corner.setOnMouseDragged(cornerResizeDragEvent);
        addResizePressReleaseEvent(corner, xSign, ySign);
    }

    private void addResizePressReleaseEvent(Rectangle corner, int xSign, int ySign) {
        corner.setOnMousePressed(value -> {
            if (MouseButton.PRIMARY == value.getButton()) {
                drawing.set(true);
                // The handle's center lies on rect's edge, so adding or subtracting the full size
                // reaches the opposite edge. With rect x=10, y=20, w=100, h=50, pressing nw (signs
                // 1,1) gives anchor (110,70); a drag to (30,40) then yields x=30, width=80, y=40,
                // height=30.
                offsetX = corner.getX() + corner.getWidth() / 2 + Math.signum(xSign) * rect.getWidth();
                offsetY = corner.getY() + corner.getHeight() / 2 + Math.signum(ySign) * rect.getHeight();
                value.consume();
            }
        });

        corner.setOnMouseReleased(value -> {
            if (modified && MouseButton.PRIMARY == value.getButton()) {
                drawing.set(false);
                modified = false;
            }
            value.consume();
        });
    }

    private void addVerticalResizeEvents(Rectangle corner, int ySign) {
        corner.setOnMouseDragged(verticalCornerResizeDragEvent);
        addResizePressReleaseEvent(corner, 0, ySign);
    }

    public DoubleProperty xProperty() {
        return rect.xProperty();
    }

    public DoubleProperty yProperty() {
        return rect.yProperty();
    }

    public DoubleProperty widthProperty() {
        return rect.widthProperty();
    }

    public DoubleProperty heightProperty() {
        return rect.heightProperty();
    }

    /**
     * Rebuilds each resizable axis from an anchor and a pointer position, keeping the result
     * inside [0, parent size]; an axis that is not resizable is left as it is. yOffset is first
     * raised to at least 0.
     */
    public void draw(double xOffset, double yOffset, double xMouse, double yMouse) {
        yOffset = Math.max(yOffset, 0);
        if (xResizable) {
            // x coordinates
            if (xOffset > xMouse) {
                // Pointer left of the anchor: the left edge follows the pointer but stops at 0 and
                // the right edge stays on the anchor, e.g. anchor 110 and pointer -5 give x=0,
                // width=110.
                rect.setX(Math.max(0, xMouse));
                rect.setWidth(xMouse > 0 ? xOffset - xMouse : xOffset);
            } else {
                // Pointer at or right of the anchor: the left edge is the anchor and the width
                // stops at the parent's right edge. Parent width 200, anchor 10 and pointer 250
                // give width min(240,190)=190; a pointer on the anchor gives width 0.
                double d1 = xMouse - xOffset;
                double d2 = boundsInParent.get().getWidth() - xOffset;
                rect.setWidth(Math.min(d1, d2));
                rect.setX(xOffset);
            }
        }
        if (yResizable) {
            double newY;
            double newHeight;
            // y coordinates
            if (yOffset > yMouse) {
                newY = Math.max(0, yMouse);
                newHeight = yMouse > 0 ? yOffset - yMouse : yOffset;
            } else {
                newY = Math.max(0, yOffset);
                newHeight = Math.min(yMouse - yOffset,
                        boundsInParent.get().getHeight() - yOffset);
            }
            rect.setHeight(newHeight);
            rect.setY(newY);
        }
    }

    public void setY(double y) {
        rect.setY(y);
    }

    public void setHeight(double height) {
        rect.setHeight(height);
    }

    public void setX(double x) {
        rect.setX(x);
    }

    public void setWidth(double width) {
        rect.setWidth(width);
    }

    public double getX() {
        return rect.getX();
    }

    public double getY() {
        return rect.getY();
    }

    public double getWidth() {
        return rect.getWidth();
    }

    public double getHeight() {
        return rect.getHeight();
    }

    public boolean isDrawing() {
        return drawing.get();
    }

    public void setDrawing(boolean b) {
        drawing.set(b);
    }

    public BooleanProperty drawingProperty() {
        return drawing;
    }

    public ObjectProperty<Color> colorProperty() {
        return colorProperty;
    }

    public void addManualMoveListener(Runnable r) {
        manualMoveListeners.add(r);
    }

    /**
     * Removes only the manual-move callbacks; geometry, color and label stay as they are.
     */
    public void clear() {
        manualMoveListeners.clear();
    }

    public StringProperty centerLabelProperty() {
        return centerLabel.textProperty();
    }

    public String getCenterLabel() {
        return centerLabel.getText();
    }

    public void setCenterLabel(String centerLabel) {
        this.centerLabel.setText(centerLabel);
    }
}
