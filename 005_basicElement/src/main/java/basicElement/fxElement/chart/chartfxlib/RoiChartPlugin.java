/*
 * Lets the user draw rectangular ROIs on the chart canvas by dragging with the primary mouse
 * button, while ROI mode is on. A press creates a RoiChart2. A drag adds it to the observable ROI
 * list once it passes a small threshold, then redraws it. A release ends drawing. The list's
 * change listener mirrors each added or removed ROI node into the chart children, renumbers every
 * ROI by its position and notifies the registered list consumers. Ending a drawing also notifies
 * them, so they see the final rectangle.
 */
package basicElement.fxElement.chart.chartfxlib;

import com.galrolia.utils.consumer.ConsumerList;

import de.gsi.chart.plugins.ChartPlugin;

import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ToggleButton;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class RoiChartPlugin extends ChartPlugin {

    /**
     * Added to the chart tool bar only when displayRoiModeBtn is set; otherwise ROI mode is always
     * on and the button's state is ignored.
     */
    private ToggleButton roiModeBtn = new ToggleButton("RoiMode");

    private RoiChartContextMenu2 contextMenu;

    /**
     * X position of the last mouse press.
     */
    private double offsetX;

    /**
     * Y position of the last mouse press.
     */
    private double offsetY;

    /**
     * The ROI currently being drawn.
     */
    private RoiChart2 curRoi;
    /**
     * Whether the current ROI has been added to the list yet.
     */
    private boolean curRectAdded;

    /**
     * Position in this list is the ROI index, rewritten after every change, so removing one ROI
     * shifts the indices of those after it.
     */
    private ObservableList<RoiChart2> rois = FXCollections.observableArrayList();

    /**
     * Bound to the foreground canvas bounds while the plugin is attached to a chart, and null
     * while it is not.
     */
    private ReadOnlyObjectWrapper<Bounds> roisPaneBounds = new ReadOnlyObjectWrapper<>();

    private boolean displayRoiModeBtn;

    private ConsumerList<List<RoiChart2>> listeners = new ConsumerList<>();

    public RoiChartPlugin(boolean xResizable, boolean yResizable) {
        this(xResizable, yResizable, false);
    }

    public RoiChartPlugin(boolean xResizable, boolean yResizable, boolean displayRoiModeBtn) {
        this.displayRoiModeBtn = displayRoiModeBtn;
        this.contextMenu = new RoiChartContextMenu2(this.rois, false);
        this.rois.addListener(new ListChangeListener<RoiChart2>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends RoiChart2> c) {
                // Listeners are notified only when items were added or removed; a pure reorder
                // still renumbers but does not notify.
                boolean fire = false;
                while (c.next()) {
                    if (c.wasRemoved()) {
                        for (RoiChart2 roi : c.getRemoved()) {
                            getChartChildren().remove(roi.getNode());
                            fire = true;
                        }
                    }
                    if (c.wasAdded()) {
                        for (RoiChart2 roi : c.getAddedSubList()) {
                            getChartChildren().add(roi.getNode());
                            fire = true;
                        }
                    }
                }
                // Renumbering runs over the whole list after any change, so each index always
                // equals the ROI's current position.
                int index = 0;
                for (RoiChart2 roi : c.getList()) {
                    roi.setIndex(index++);
                }
                if (fire) {
                    fireRoiListeners();
                }
            }
        });
        this.chartProperty().addListener((obs, ov, nv) -> {
            if (nv != null) {
                roisPaneBounds.bind(nv.getCanvasForeground().boundsInLocalProperty());
                // The button is added each time a non-null chart is set on the plugin.
                if (displayRoiModeBtn) {
                    nv.getToolBar().getChildren().add(roiModeBtn);
                }
            } else {
                roisPaneBounds.unbind();
                roisPaneBounds.set(null);
            }
        });

        EventHandler<ContextMenuEvent> contextMenuRequested;
        EventHandler<MouseEvent> mousePressedEvent;
        EventHandler<MouseEvent> mouseDragEvent;
        EventHandler<MouseEvent> mouseReleasedEvent;

        // Shows the shared menu anchored on the canvas when the request falls inside it, without a
        // specific ROI.
        contextMenuRequested = event -> {
            if (isRoiModeEnabled() && isMouseEventWithinCanvas(event.getScreenX(), event.getScreenY())) {
                Canvas canvas = getChart().getCanvas();
                contextMenu.show(canvas, event);
                event.consume();
            }
        };

        mousePressedEvent = event -> {
            // Only prepares the ROI here; it stays out of the list until a drag passes the
            // threshold, so a plain click leaves nothing behind.
            if (isRoiModeEnabled() && event.getButton() == MouseButton.PRIMARY
                    && isMouseEventWithinCanvas(event.getScreenX(), event.getScreenY())) {
                curRoi = new RoiChart2(this, xResizable, yResizable);
                final RoiChart2 roi = curRoi;
                // Each ROI node opens the same menu for itself, unless some other handler has
                // already consumed the request.
                curRoi.getNode().setOnContextMenuRequested(e -> {
                    if (!e.isConsumed()) {
                        contextMenu.show(roi, e);
                        e.consume();
                    }
                });
                curRoi.visibleRect.setDrawing(true);
                // Notifies list listeners when drawing ends, because adding the ROI to the list
                // happened mid-drag, before its final size was known.
                curRoi.visibleRect.drawingProperty().addListener((obs, ov, nv) -> {
                    if (!nv) {
                        fireRoiListeners();
                    }
                });
                curRectAdded = false;
                offsetX = event.getX();
                offsetY = event.getY();
                event.consume();
            }
        };

        mouseDragEvent = event -> {
            if (isRoiModeEnabled() && event.getButton() == MouseButton.PRIMARY && curRoi != null
                    && isMouseEventWithinCanvas(event.getScreenX(), event.getScreenY())) {
                final double moveX = event.getX() - offsetX;
                final double moveY = event.getY() - offsetY;
                final double min = 5;

                // make sure we can dismiss accidental drag events
                if ((!xResizable || Math.abs(moveX) > min) && (!yResizable || Math.abs(moveY) > min)) {
                    if (!curRectAdded) {
                        rois.add(curRoi);
                        curRectAdded = true;
                    }
                }

                // Drawing runs even before the ROI is in the list, always from the press point to
                // the current pointer position.
                curRoi.visibleRect.draw(offsetX, offsetY, event.getX(), event.getY());
                event.consume();
            }
        };

        mouseReleasedEvent = event -> {
            if (isRoiModeEnabled() && event.getButton() == MouseButton.PRIMARY && curRoi != null) {
                // A release outside the canvas also ends drawing of the current ROI.
                curRoi.visibleRect.setDrawing(false);
                // Clearing curRoi makes later drag events do nothing until the next press starts a
                // new ROI.
                curRoi = null;
                event.consume();
            }
        };

        // register mouse and context menu handlers
        registerInputEventHandler(MouseEvent.MOUSE_PRESSED, mousePressedEvent);
        registerInputEventHandler(MouseEvent.MOUSE_DRAGGED, mouseDragEvent);
        registerInputEventHandler(MouseEvent.MOUSE_RELEASED, mouseReleasedEvent);
        registerInputEventHandler(ContextMenuEvent.CONTEXT_MENU_REQUESTED, contextMenuRequested);

    }

    public void setRoiColorDisplayed(boolean editable) {
        this.contextMenu.setColorDisplayed(editable);
    }

    /**
     * True when no mode button is shown, otherwise only while the button is selected.
     */
    private boolean isRoiModeEnabled() {
        return !displayRoiModeBtn || roiModeBtn.isSelected();
    }

    public ToggleButton getRoiModeBtn() {
        return roiModeBtn;
    }

    /**
     * After the base layout, each ROI recomputes its rectangle so it matches the chart's new
     * geometry.
     */
    @Override
    public void layoutChildren() {
        super.layoutChildren();
        this.redrawRois();
    }

    private void redrawRois() {
        for (RoiChart2 roi : this.rois) {
            roi.redrawRect();
        }
    }

    public void addRoiListener(Consumer<List<RoiChart2>> listener) {
        this.listeners.add(listener);
    }

    public void removeRoiListener(Consumer<List<RoiChart2>> listener) {
        this.listeners.remove(listener);
    }

    /**
     * Consumers receive the live ROI list itself, the same object getRois returns.
     */
    protected void fireRoiListeners() {
        this.listeners.accept(this.getRois());
    }

    /**
     * Returns the observable backing list, so adding or removing through it updates the chart
     * children and fires listeners like a mouse drawing does.
     */
    public List<RoiChart2> getRois() {
        return this.rois;
    }

    ReadOnlyObjectProperty<Bounds> getRoisPaneBounds() {
        return this.roisPaneBounds.getReadOnlyProperty();
    }

    /**
     * Converts the canvas bounds to screen space and compares them with the event's screen
     * coordinates, so the test works whichever node received the event.
     */
    private boolean isMouseEventWithinCanvas(double screenX, double screenY) {
        Canvas canvas = getChart().getCanvas();
        Point2D mouseLoc = new Point2D(screenX, screenY);
        Bounds screenBounds = canvas.localToScreen(canvas.getBoundsInLocal());
        return screenBounds.contains(mouseLoc);
    }

}
