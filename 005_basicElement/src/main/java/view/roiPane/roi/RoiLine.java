/*
 * Shows a straight-line region of interest, kept in step with a RoiDataLine, whose two ends can be
 * dragged. updateVisualImpl maps the data's real start and end to view coordinates and sets them
 * on the visible line under the changing flag. Any change to a line coordinate, from draw or a
 * handle drag, is mapped back into the data and also moves the two end handles. A wide background
 * line bound to the visible one gives the mouse an easier target and forwards its hover state to
 * the visible line's styling.
 */
package view.roiPane.roi;

import basicElement.roi.RoiDataLine;

import com.galrolia.utils.math.PointDouble;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import java.util.List;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.css.PseudoClass;
import javafx.scene.Cursor;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

import view.configuration.camera.RoiEditorView;
import view.configuration.camera.RoiLineEditorView;
import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;

public class RoiLine extends Roi<RoiDataLine> {

    RoiDataLine data;

    private Group group;
    private Line line = new Line();
    /**
     * Follows the visible line through bindings; its stroke width of 15 makes a broad band for
     * hovering and the context menu.
     */
    private Line backGroundLine = new Line();

    /**
     * 5 by 5 square handles that updateResizeRectPos keeps centred on the two ends.
     */
    Rectangle start = new Rectangle(5, 5);
    Rectangle end = new Rectangle(5, 5);

    // set while the line is updated from the data, so the change is not written back
    private boolean changing;

    public RoiLine(RoiPane roiPane, RoiContextMenu menu, ReadOnlyDoubleProperty fitWidthProperty,
                   ReadOnlyDoubleProperty fitHeightProperty, RoiDataLine data, String camera) {
        super(roiPane, menu, fitWidthProperty, fitHeightProperty, data, camera);

        this.data = data;

        line.getStyleClass().add("roiStroke");
        backGroundLine.getStyleClass().addAll("backgroundPath");
        backGroundLine.setStrokeWidth(15);

        // Hover is detected on the broad background line, and the visible line receives the hover
        // pseudo-class so hover styles apply to it.
        backGroundLine.hoverProperty().addListener((obs,ov,nv) -> {
            line.pseudoClassStateChanged(PseudoClass.getPseudoClass("hover"), nv);
        });

        addContextMenu(line);
        addContextMenu(backGroundLine);

        start.getStyleClass().add("sizeUpdater");
        end.getStyleClass().add("sizeUpdater");

        start.setCursor(Cursor.HAND);
        end.setCursor(Cursor.HAND);

        // Dragging the start handle redraws with the pointer as the new start and the current end
        // kept. The event is consumed so the group's handlers from addRoiMouseEvent do not also
        // receive it.
        start.setOnMouseDragged(value -> {
            this.draw(value.getX(), value.getY(), line.getEndX(), line.getEndY());
            updateRoiNumber();
            value.consume();
        });

        end.setOnMouseDragged(value -> {
            this.draw(line.getStartX(), line.getStartY(), value.getX(), value.getY());
            updateRoiNumber();
            value.consume();
        });

        // Every coordinate change writes the data back, unless changing is set, and recentres the
        // handles; the handles move even during a refresh from the data.
        line.startXProperty().addListener(o -> {
            updateRealDimensions();
            updateResizeRectPos();
        });
        line.startYProperty().addListener(o -> {
            updateRealDimensions();
            updateResizeRectPos();
        });
        line.endXProperty().addListener(o -> {
            updateRealDimensions();
            updateResizeRectPos();
        });
        line.endYProperty().addListener(o -> {
            updateRealDimensions();
            updateResizeRectPos();
        });

        backGroundLine.startXProperty().bind(line.startXProperty());
        backGroundLine.startYProperty().bind(line.startYProperty());
        backGroundLine.endXProperty().bind(line.endXProperty());
        backGroundLine.endYProperty().bind(line.endYProperty());
    }

    /**
     * Offsets each handle by half its size so its centre lies on the end: an end at (100, 40) puts
     * the 5 by 5 handle at (97.5, 37.5).
     */
    private void updateResizeRectPos() {
        start.setX(line.getStartX() - start.getWidth() / 2);
        start.setY(line.getStartY() - start.getHeight() / 2);

        end.setX(line.getEndX() - end.getWidth() / 2);
        end.setY(line.getEndY() - end.getHeight() / 2);
    }

    /**
     * Both ends are converted and stored together, so each listener call sends the full current
     * line, including coordinates the ongoing update has not reached yet.
     */
    private void updateRealDimensions() {
        if(!changing) {
            PointDouble startPoint = computeRealPoint(line.getStartX(), line.getStartY());
            PointDouble endPoint   = computeRealPoint(line.getEndX()  , line.getEndY());
            data.set(startPoint.x, startPoint.y, endPoint. x, endPoint.y);
        }
    }

    @Override
    protected synchronized Node getVisibleNode() {
        if (group == null) {
            // Child order puts the background band at the bottom and the handles on top; the group
            // is built once and reused.
            group = new Group(backGroundLine, line, start, end);
            addRoiMouseEvent(group);
        }
        return group;
    }

    @Override
    protected void updateVisualImpl() {
        if(canComputeVisiblePoint()) {
            // The flag keeps the four setters below from writing the partly updated line back into
            // the data.
            changing = true;
            PointDouble visiblePoint1 = computeVisiblePoint(data.getXStart(), data.getYStart());
            PointDouble visiblePoint2 = computeVisiblePoint(data.getXEnd(), data.getYEnd());
            line.setStartX(visiblePoint1.x);
            line.setStartY(visiblePoint1.y);
            line.setEndX(visiblePoint2.x);
            line.setEndY(visiblePoint2.y);
            changing = false;
            super.updateVisualImpl();
        }
    }

    @Override
    public boolean canGetImage() {
        return true;
    }

    @Override
    public void draw(double xOffset, double yOffset, double xMouse, double yMouse)
    {
        // Each coordinate is clamped to the range 0 to the fitted width or height, so a drag to x
        // = -12 with a fitted width of 640 stops at 0.
        line.setStartX(NumberClamp.clamp(xOffset, 0, fitWidthProperty.get()));
        line.setStartY(NumberClamp.clamp(yOffset, 0, fitHeightProperty.get()));
        line.setEndX(  NumberClamp.clamp(xMouse, 0, fitWidthProperty.get()));
        line.setEndY(  NumberClamp.clamp(yMouse, 0, fitHeightProperty.get()));
    }

    @Override
    public RoiDataLine getRoiData() {
        return data;
    }

    @Override
    public List<Node> getExactNodes() {
        List<Node> list = super.getExactNodes();
        // Both the visible line and the background band are reported, added to whatever the base
        // class lists.
        list.add(line);
        list.add(backGroundLine);
        return list;
    }

    @Override
    protected Shape getShapeImpl() {
        return line;
    }

    @Override
    protected RoiEditorView<RoiDataLine> getRoiEditor() {
        return new RoiLineEditorView();
    }

    @Override
    public boolean isEditable() {
        return true;
    }
}
