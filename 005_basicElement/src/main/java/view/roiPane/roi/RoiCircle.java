/*
 * Shows an elliptical region of interest as a JavaFX Ellipse and keeps it in step with its
 * RoiDataCircle in both directions. updateVisualImpl converts the data's real center and radii
 * into view coordinates and sets them on the ellipse. Any change to the ellipse's center or radii,
 * from draw or a drag, is converted back through four listeners and written into the data. The
 * changing flag separates the two directions, so a refresh from the data is not written back.
 */
package view.roiPane.roi;

import basicElement.roi.RoiDataCircle;

import com.galrolia.utils.math.PointDouble;
import com.galrolia.utils.number.parser.clamp.NumberClamp;

import java.util.List;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.paint.Color;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;

import view.configuration.camera.RoiCircleEditorView;
import view.configuration.camera.RoiEditorView;
import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;

public class RoiCircle extends Roi<RoiDataCircle> {
    /**
     * Transparent box bound to the ellipse's bounding box; for center (30, 40) and radii (20, 10)
     * it spans x 10 to 50 and y 30 to 50.
     */
    Rectangle globalRect = new Rectangle();
    Ellipse ellipse = new Ellipse();
    // set while the ellipse is updated from the data, so the change is not written back
    private boolean changing = false;

    private Group group;

    RoiDataCircle data;

    public RoiCircle(RoiPane roiPane, RoiContextMenu menu, ReadOnlyDoubleProperty fitWidthProperty,
                     ReadOnlyDoubleProperty fitHeightProperty, RoiDataCircle data, String camera) {
        super(roiPane, menu, fitWidthProperty, fitHeightProperty, data, camera);
        addRoiMouseEvent(ellipse);
        addNodeToFill(ellipse);

        this.data = data;

        globalRect.setFill(Color.TRANSPARENT);

        globalRect.xProperty().bind(ellipse.centerXProperty().subtract(ellipse.radiusXProperty()));
        globalRect.yProperty().bind(ellipse.centerYProperty().subtract(ellipse.radiusYProperty()));
        globalRect.widthProperty().bind(ellipse.radiusXProperty().multiply(2));
        globalRect.heightProperty().bind(ellipse.radiusYProperty().multiply(2));
        ellipse.getStyleClass().addAll("roiStroke", "roiFill");

        addContextMenu(ellipse);

        // Each of the four properties triggers a write-back, so any single change to the ellipse
        // reaches the data without a separate commit step.
        ellipse.radiusXProperty().addListener(o -> updateRealDimensions());
        ellipse.radiusYProperty().addListener(o -> updateRealDimensions());
        ellipse.centerXProperty().addListener(o -> updateRealDimensions());
        ellipse.centerYProperty().addListener(o -> updateRealDimensions());
    }

    /**
     * Converts the current view center and radii into real units and stores all four values at
     * once. It is skipped while updateVisualImpl applies data, because each setter there fires a
     * listener and would otherwise write a mix of new and old values back.
     */
    private void updateRealDimensions() {
        if(!changing) {
            PointDouble center = computeRealPoint(ellipse.getCenterX(), ellipse.getCenterY());
            PointDouble radius = computeRealDistance(ellipse.getRadiusX(), ellipse.getRadiusY());
            data.set(center.x, center.y, radius.x, radius.y);
        }
    }

    @Override
    protected void updateVisualImpl() {
        // When no visible point can be computed, the ellipse and the base class visuals keep their
        // previous state.
        if(canComputeVisiblePoint()) {
            // The data is read into locals before any setter runs, and the flag is cleared only
            // after the last setter, so the four listener calls in between do nothing.
            changing = true;
            PointDouble center = computeVisiblePoint(data.getCenterX(), data.getCenterY());
            PointDouble radius = computeVisibleDistance(data.getRadiusX(), data.getRadiusY());
            ellipse.setRadiusX(radius.x);
            ellipse.setRadiusY(radius.y);
            ellipse.setCenterX(center.x);
            ellipse.setCenterY(center.y);
            changing = false;
            super.updateVisualImpl();
        }
    }

    @Override
    Node getVisibleNode() {
        // Built once on first request; later calls return the same group, which holds only the
        // ellipse.
        if (group == null) {
            group = new Group();
            group.getChildren().addAll(ellipse);
        }
        return group;
    }

    @Override
    public boolean canGetImage() {
        return false;
    }

    @Override
    public void draw(double xOffset, double yOffset, double xMouse, double yMouse) {
        // Only the mouse position is clamped to the fitted view size; the start offset is used as
        // given.
        xMouse = NumberClamp.clamp(xMouse, 0, fitWidthProperty.get());
        yMouse = NumberClamp.clamp(yMouse, 0, fitHeightProperty.get());
        // Both branches put the center halfway between the two corners: offset 50 with mouse 10
        // gives 10 + 20 = 30, the same as offset 10 with mouse 50; the radius is half the
        // distance, here 20.
        if (xOffset > xMouse) {
            ellipse.setCenterX(xMouse + (xOffset - xMouse) / 2);
        } else {
            ellipse.setCenterX(xOffset + (xMouse - xOffset) / 2);
        }
        if (yOffset > yMouse) {
            ellipse.setCenterY(yMouse + (yOffset - yMouse) / 2);
        } else {
            ellipse.setCenterY(yOffset + (yMouse - yOffset) / 2);
        }
        ellipse.setRadiusX(Math.abs(xMouse - xOffset) / 2);
        ellipse.setRadiusY(Math.abs(yMouse - yOffset) / 2);
    }

    @Override
    protected boolean isResizeRectangleAvailable() {
        return true;
    }

    @Override
    public RoiDataCircle getRoiData() {
        return data;
    }

    @Override
    public List<Node> getExactNodes() {
        List<Node> exactNodes = super.getExactNodes();
        exactNodes.add(ellipse);
        return exactNodes;
    }

    @Override
    protected Shape getShapeImpl() {
        return ellipse;
    }

    @Override
    public boolean isEditable() {
        return true;
    }

    @Override
    protected RoiEditorView<RoiDataCircle> getRoiEditor() {
        return new RoiCircleEditorView();
    }
}
