/*
 * Models a rectangular well of given width and height at a plate coordinate and turns it into a
 * rectangular mosaic around it, while the inherited PatternArea test checks whether a camera field
 * fits in the rectangle. The mosaic center is the well coordinate, optionally converted by the
 * plate calibration, plus the origin's x and y values. The half-extents come from custom
 * dimensions or the well size, are widened to the bounding box of the rotated rectangle, and are
 * then converted by the mosaic calibration only, whereas the circular well also converts them
 * through the plate calibration.
 */
package basicElement.mda.stagePoint.HcsFlim;

import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.device.calibration.stage.StageCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.mda.summary.xyDimension.RectangleMosaicElem;

import com.galrolia.config.iis.ChannelElement;
import com.galrolia.utils.math.PointDouble;

import java.util.Collection;

public class RectangleWell extends Well {
    private double width;
    private double height;

    public RectangleWell(double width, double height, PointDouble wellCoord) {
        super(wellCoord);
        this.width = width;
        this.height = height;
    }

    @Override
    public MosaicElem generateMosaic(PositionObj origin, PointDouble customDimensions,
            StageCalibration wellPlateCalib, MosaicCalibration mosaicCalibration, AxisEditorParams axis,
            Collection<ChannelElement> includedSecondaryAxis) {
        RectangleMosaicElem mosaic = new RectangleMosaicElem();
        mosaic.setAxis(axis);

        PointDouble plateRelativeCenter = generatePoint(wellPlateCalib);

        double absoluteCenterX = plateRelativeCenter.getX() + origin.getNumberValue(axis.getxAxis()).doubleValue();
        double absoluteCenterY = plateRelativeCenter.getY() + origin.getNumberValue(axis.getyAxis()).doubleValue();

        double xWidth;
        double yWidth;
        // Custom dimensions are full sizes that replace both width and height, and they are halved
        // the same way.
        if (customDimensions != null) {
            xWidth = customDimensions.getX() / 2;
            yWidth = customDimensions.getY() / 2;
        } else {
            xWidth = width / 2;
            yWidth = height / 2;
        }

        // The rotation angle is read from the mosaic calibration, so this step runs only when
        // both wellPlateCalib and mosaicCalibration are set. Rotating half-extents 5 by 2 by 90
        // degrees gives 2 by 5; at 45 degrees each becomes about 4.95.
        if (wellPlateCalib != null && mosaicCalibration != null) {
            // Bounding half-extents of the well once rotated by the calibration angle
            double theta = mosaicCalibration.getTheta();
            double absCos = Math.abs(Math.cos(theta));
            double absSin = Math.abs(Math.sin(theta));
            // Summing the projections gives the box around the rotated rectangle; the absolute
            // values make theta and minus theta give the same result.
            double newXWidth = xWidth * absCos + yWidth * absSin;
            double newYWidth = xWidth * absSin + yWidth * absCos;
            xWidth = newXWidth;
            yWidth = newYWidth;
        }

        // This conversion comes after the rotation, so the mosaic calibration acts on the already
        // widened half-extents.
        if (mosaicCalibration != null) {
            PointDouble convert = mosaicCalibration.convert(xWidth, yWidth);
            xWidth = convert.x;
            yWidth = convert.y;
        }
        // Copies of origin keep its other axis values, and x and y become the center minus or plus
        // the half-extents. For example, a center of (110, 220) with half-extents 5 by 2 gives
        // corners (105, 218) and (115, 222).
        PositionObj topLeft = new PositionObj(origin);
        topLeft.put(axis.getxAxis(), absoluteCenterX - xWidth);
        topLeft.put(axis.getyAxis(), absoluteCenterY - yWidth);
        topLeft.put(includedSecondaryAxis);
        
        PositionObj bottomRight = new PositionObj(origin);
        bottomRight.put(axis.getxAxis(), absoluteCenterX + xWidth);
        bottomRight.put(axis.getyAxis(), absoluteCenterY + yWidth);
        bottomRight.put(includedSecondaryAxis);
        
        mosaic.setPointTopLeft(topLeft);
        mosaic.setPointBottomRight(bottomRight);
        return mosaic;
    }

    @Override
    public double getWellWidth() {
        return width;
    }

    @Override
    public double getWellHeight() {
        return height;
    }

    @Override
    public PatternAreaType getPatternType() {
        return PatternAreaType.RECTANGLE;
    }
}
