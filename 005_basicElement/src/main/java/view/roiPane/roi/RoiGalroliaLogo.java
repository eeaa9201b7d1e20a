/*
 * Draws a logo of three filled quadrilaterals inside a rectangular region of interest, reusing
 * RoiRectangle for the frame, data and interaction. After the parent refreshes its own shapes,
 * updateVisualImpl converts the data's real bounds to view coordinates. It then places every
 * polygon corner at a fixed fraction of that width and height, so the drawing stretches with the
 * rectangle. The polygons are added on top of the parent's nodes and ignore the mouse, leaving hit
 * testing to the rectangle below.
 */
package view.roiPane.roi;

import basicElement.roi.RoiDataGalroliaLogo;

import com.galrolia.utils.math.PointDouble;

import javafx.beans.property.ReadOnlyDoubleProperty;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Polygon;

import view.roiPane.RoiContextMenu;
import view.roiPane.RoiPane;

public class RoiGalroliaLogo extends RoiRectangle {

    public static final double RATIO = 0.2;

    Polygon letterI = new Polygon();
    Polygon topPolygon = new Polygon();
    Polygon bottomPolygon = new Polygon();

    public RoiGalroliaLogo(RoiPane roiPane, RoiContextMenu menu, ReadOnlyDoubleProperty fitWidthProperty,
                           ReadOnlyDoubleProperty fitHeightProperty, RoiDataGalroliaLogo data, String camera) {
        super(roiPane, menu, fitWidthProperty, fitHeightProperty, data, camera);

        addContextMenu(topPolygon);
        addContextMenu(bottomPolygon);
        addContextMenu(letterI);

        addNodeToFill(topPolygon);
        addNodeToFill(bottomPolygon);
        addNodeToFill(letterI);

        // Mouse-transparent so presses and drags pass through the logo to the rectangle's own
        // handlers.
        topPolygon.setMouseTransparent(true);
        bottomPolygon.setMouseTransparent(true);
        letterI.setMouseTransparent(true);

        topPolygon.getStyleClass().addAll("roiStroke", "roiFill");
        bottomPolygon.getStyleClass().addAll("roiStroke", "roiFill");
        letterI.getStyleClass().addAll("roiStroke", "roiFill");
    }


    @Override
    protected void updateVisualImpl() {
        // The parent refreshes first; the polygons are then recomputed from the same data on every
        // call.
        super.updateVisualImpl();
        PointDouble pointMin = computeVisiblePoint(this.getRoiData().getX(), this.getRoiData().getY());
        PointDouble size     = computeVisibleDistance(this.getRoiData().getWidth(), this.getRoiData().getHeight());

        double xMin   = pointMin.getX();
        double yMin   = pointMin.getY();
        double width  = size.getX();
        double height = size.getY();

        // logo shapes, with corners given as fractions of the ROI bounds
        topPolygon.getPoints().setAll(
                xMin + 0.0234375*width, yMin + 0.15625*height,
                xMin + 0.609375*width, yMin + 0.15625*height,
                xMin + 0.5625*width, yMin+0.3515625*height,
                xMin + 0.078125*width, yMin + 0.3515625*height
        );

        // Corners are listed in order around each shape, each x as xMin plus a fraction of width
        // and each y as yMin plus a fraction of height, so a zero-sized rectangle collapses every
        // polygon onto its corner point.
        bottomPolygon.getPoints().setAll(
                xMin + 0.25*width, yMin + 0.5*height,
                xMin + 0.52734375*width, yMin + 0.5*height,
                xMin + 0.48046875*width, yMin + 0.6953125*height,
                xMin + 0.3046875*width, yMin + 0.6953125*height
        );

        letterI.getPoints().setAll(
                xMin + 0.78515625*width, yMin + 0.15625*height,
                xMin + 0.98046875*width, yMin + 0.15625*height,
                xMin + 0.80078125*width, yMin + 0.84375*height,
                xMin + 0.60546875*width, yMin + 0.84375*height
        );
    }

    @Override
    public RoiDataGalroliaLogo getRoiData() {
        // The cast holds for objects built by this class's constructor, which accepts only
        // RoiDataGalroliaLogo.
        return (RoiDataGalroliaLogo) super.getRoiData();
    }

    @Override
    protected Group createVisibleNode() {
        // Added after the parent's children so the polygons paint above them.
        Group node = super.createVisibleNode();
        node.getChildren().addAll(topPolygon, bottomPolygon, letterI);
        return node;
    }
}
