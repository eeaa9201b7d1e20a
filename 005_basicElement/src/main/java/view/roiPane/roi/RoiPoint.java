/*
 * Shows a single-point region of interest as a small cross over the view, driven by a
 * RoiDataPoint. The cross and its group are built on the first getVisibleNode call.
 * updateVisualImpl then moves the cross to the view position of the data's real coordinates, so it
 * needs that first call to have happened. Drawing moves the point to the pointer.
 */
package view.roiPane.roi;

import basicElement.roi.RoiDataPoint;

import com.galrolia.utils.math.PointDouble;

import java.util.List;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Line;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;

public class RoiPoint extends Roi<RoiDataPoint> {

    private Group root;
    private RoiDataPoint data;
    private Shape cross;

    public RoiPoint(RoiPane roiPane, RoiContextMenu menu, ReadOnlyDoubleProperty fitWidthProperty,
                    ReadOnlyDoubleProperty fitHeightProperty, RoiDataPoint data, String camera) {
        super(roiPane, menu, fitWidthProperty, fitHeightProperty, data, camera);
        this.data = data;
    }

    @Override
    protected synchronized Node getVisibleNode() {
        if (root == null) {
            root = new Group();
            root.getStyleClass().add("roiStroke");
            // Picking on bounds lets clicks anywhere in the group's box, not only on the thin
            // strokes, reach the context menu and mouse handlers; the cross itself is
            // mouse-transparent.
            root.setPickOnBounds(true);
            addContextMenu(root);

            int lineLength = 10;

            // Two segments reaching 10 units each side of the origin, merged into one 20 by 20
            // cross centred at (0, 0), so translating it moves its centre onto the point.
            Line line1 = new Line(0, -lineLength, 0, lineLength);
            Line line2 = new Line(-lineLength, 0, lineLength, 0);
            cross = Shape.union(line1, line2);
            cross.getStyleClass().add("roiStroke");
            cross.setMouseTransparent(true);
            root.getChildren().setAll(cross);
            addRoiMouseEvent(root);
        }
        return root;
    }

    @Override
    protected void updateVisualImpl() {
        // cross stays null until getVisibleNode has run.
        PointDouble visiblePoint = computeVisiblePoint(data.getXReal(), data.getYReal());
        // The cross is placed half a unit right of and below the computed point.
        cross.setTranslateX(visiblePoint.x + 0.5);
        cross.setTranslateY(visiblePoint.y + 0.5);
        super.updateVisualImpl();
    }

    @Override
    public boolean canGetImage() {
        return true;
    }

    @Override
    public void draw(double xOffset, double yOffset, double xMouse, double yMouse) {
        // Only the pointer position matters; the start offset is ignored.
        moveNode(xMouse, yMouse);
    }

    @Override
    public RoiDataPoint getRoiData() {
        return data;
    }

    @Override
    public List<Node> getExactNodes() {
        List<Node> list = super.getExactNodes();
        list.add(root);
        return list;
    }

    @Override
    protected Shape getShapeImpl() {
        // A new 1 by 1 rectangle at the point's view position is built on every call.
        PointDouble visiblePoint = computeVisiblePoint(data.getXReal(), data.getYReal());
        return new Rectangle(visiblePoint.x, visiblePoint.y, 1,1);
    }
}
