/*
 * Draws a crossed pattern inside a rectangular region of interest, reusing RoiRectangle for the
 * frame, data and interaction. After the parent refresh, updateVisualImpl maps the data's real
 * bounds to view coordinates. It then runs one line along each diagonal and places a smaller
 * rectangle inset on every side by RATIO of the width and height. The added shapes sit above the
 * parent's nodes and let mouse events fall through to it.
 */
package view.roiPane.roi;

import basicElement.roi.RoiDataMire;

import com.galrolia.utils.math.PointDouble;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;

import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;

public class RoiMire extends RoiRectangle {

    /**
     * Fraction of each dimension used as the inset on every side of the inner rectangle; the inner
     * size stays positive only while it is below 0.5.
     */
    public static final double RATIO = 0.2;

    Rectangle midRect = new Rectangle();
    Line diagNWSE = new Line();
    Line diagNESW = new Line();

    public RoiMire(RoiPane roiPane, RoiContextMenu menu, ReadOnlyDoubleProperty fitWidthProperty,
                   ReadOnlyDoubleProperty fitHeightProperty, RoiDataMire data, String camera) {
        super(roiPane, menu, fitWidthProperty, fitHeightProperty, data, camera);

        addContextMenu(diagNWSE);
        addContextMenu(diagNESW);
        addContextMenu(midRect);

        addNodeToFill(diagNWSE);
        addNodeToFill(diagNESW);
        addNodeToFill(midRect);

        diagNWSE.setMouseTransparent(true);
        diagNESW.setMouseTransparent(true);
        midRect.setMouseTransparent(true);

        diagNWSE.getStyleClass().addAll("roiStroke");
        diagNESW.getStyleClass().addAll("roiStroke");
        midRect.getStyleClass().addAll("roiStroke", "roiFill");
    }


    @Override
    protected void updateVisualImpl() {
        super.updateVisualImpl();
        PointDouble pointMin = computeVisiblePoint(this.getRoiData().getX(), this.getRoiData().getY());
        PointDouble size     = computeVisibleDistance(this.getRoiData().getWidth(), this.getRoiData().getHeight());

        double xMin   = pointMin.getX();
        double yMin   = pointMin.getY();
        double width  = size.getX();
        double height = size.getY();

        // With a visible size of 100 by 50 the insets are 20 and 10, so the inner rectangle starts
        // at (xMin + 20, yMin + 10) and measures 60 by 30.
        double xOffset = width  * RoiMire.RATIO;
        double yOffset = height * RoiMire.RATIO;

        double xMax = xMin + width;
        double yMax = yMin + height;

        // One diagonal runs from the top-left corner to the bottom-right, the other from the
        // top-right to the bottom-left.
        diagNWSE.setStartX(xMin);
        diagNWSE.setStartY(yMin);
        diagNWSE.setEndX(xMax);
        diagNWSE.setEndY(yMax);

        diagNESW.setStartX(xMax);
        diagNESW.setStartY(yMin);
        diagNESW.setEndX(xMin);
        diagNESW.setEndY(yMax);

        midRect.setX(xMin + xOffset);
        midRect.setY(yMin + yOffset);
        midRect.setWidth(width - 2*xOffset);
        midRect.setHeight(height - 2*yOffset);
    }

    @Override
    public RoiDataMire getRoiData() {
        return (RoiDataMire) super.getRoiData();
    }

    @Override
    protected Group createVisibleNode() {
        Group node = super.createVisibleNode();
        node.getChildren().addAll(midRect, diagNWSE, diagNESW);
        return node;
    }
}
