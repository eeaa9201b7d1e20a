/*
 * Models a circular well of a given diameter at a plate coordinate, turns it into a rectangular
 * mosaic that bounds the circle, and tests whether a camera field fits inside it. The mosaic
 * center is the well coordinate, optionally converted by the plate calibration, shifted by the
 * origin's x and y values. The half-extents come from custom dimensions or the diameter and then
 * pass through the plate calibration and the mosaic calibration in turn.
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

public class CircularWell extends Well {
    /**
     * Serves as both width and height, so the bounding box is square unless custom dimensions are
     * given.
     */
    double diameter;

    public CircularWell(double diameter, PointDouble wellCoord) {
        super(wellCoord);
        this.diameter = diameter;
    }

    @Override
    public MosaicElem generateMosaic(PositionObj origin, PointDouble customDimensions,
            StageCalibration wellPlateCalib, MosaicCalibration mosaicCalibration, AxisEditorParams axis,
            Collection<ChannelElement> includedSecondaryAxis) {

        PointDouble plateRelativeCenter = generatePoint(wellPlateCalib);

        // Example with no calibrations: a well at (10, 20) and an origin with x 100 and y 200 give
        // a center of (110, 220); a diameter of 6 then gives corners (107, 217) and (113, 223).
        double absoluteCenterX = plateRelativeCenter.getX() + origin.getNumberValue(axis.getxAxis()).doubleValue();
        double absoluteCenterY = plateRelativeCenter.getY() + origin.getNumberValue(axis.getyAxis()).doubleValue();

        double xWidth;
        double yWidth;
        // Custom dimensions are full sizes that replace the diameter on both axes, and they are
        // halved the same way.
        if (customDimensions != null) {
            xWidth = customDimensions.getX() / 2;
            yWidth = customDimensions.getY() / 2;
        } else {
            xWidth = diameter / 2;
            yWidth = diameter / 2;
        }

        if (wellPlateCalib != null) {
            PointDouble convert = wellPlateCalib.convert(xWidth, yWidth);
            xWidth = convert.x;
            yWidth = convert.y;
        }

        if (mosaicCalibration != null) {
            PointDouble convert = mosaicCalibration.convert(xWidth, yWidth);
            xWidth = convert.x;
            yWidth = convert.y;
        }

        RectangleMosaicElem mosaic = new RectangleMosaicElem();
        mosaic.setAxis(axis);
        // Copying origin keeps its values on other axes; only x and y are overwritten, then the
        // secondary axes are added.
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
        
        mosaic.setPointTopLeft(topLeft);
        mosaic.setPointBottomRight(bottomRight);
        
        return mosaic;
    }

    @Override
    public double getWellWidth() {
        return diameter;
    }

    @Override
    public double getWellHeight() {
        return diameter;
    }

    @Override
    public PatternAreaType getPatternType() {
        return PatternAreaType.CIRCLE;
    }
    
    @Override
    public boolean isValid(double x, double y, double cameraWidth, double cameraHeight) {
        // The center is the stored well coordinate without calibration, so x and y must be in the
        // same uncalibrated units.
        double xDiff = x - getCenterX();
        double yDiff = y - getCenterY();
        
        // cameraRadius is the full diagonal of the camera field and is subtracted from the
        // diameter. When it exceeds the diameter the effective diameter is zero, and the strict
        // comparison then rejects every point, even the center. Example: a diameter of 10 and a 3
        // by 4 camera give a diagonal of 5 and an effective diameter of 5, so the squared distance
        // must stay below 6.25; an offset of (2, 1), at 5, passes.
        double cameraRadius = Math.sqrt(cameraWidth*cameraWidth + cameraHeight*cameraHeight);
        
        double diameterEff;
        if(cameraRadius > diameter)
            diameterEff = 0;
        else
            diameterEff = diameter - cameraRadius;
        
        return xDiff*xDiff + yDiff*yDiff < (diameterEff * diameterEff) / 4;
    }
}
