/*
 * Holds the plate coordinate shared by every well shape and exposes it as the center of a
 * PatternArea, while subclasses supply the size, the pattern type and the mosaic generation. Width
 * and height delegate to the subclass well sizes, so the default rectangle test in PatternArea
 * uses them.
 */
package basicElement.mda.stagePoint.HcsFlim;

import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.device.calibration.stage.StageCalibration;
import basicElement.displaySettings.AxisEditorParams;
import basicElement.mda.summary.xyDimension.MosaicElem;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.config.iis.ChannelElement;
import com.galrolia.utils.math.PointDouble;

import java.util.Collection;

public abstract class Well implements PatternArea {
    private PointDouble wellCoord;

    public Well(PointDouble wellCoord) {
        this.wellCoord = wellCoord;
    }
    
    /**
     * Returns a new point on each call: a copy of the well coordinate when calib is null,
     * otherwise the calibrated position.
     */
    public PointDouble generatePoint(StageCalibration calib){
        PointDouble point = new PointDouble();
        if(calib == null){
            point.x = wellCoord.x;
            point.y = wellCoord.y;
            return point;
        } else {
            PointDouble convert = calib.convert(wellCoord.x, wellCoord.y);
            point.x = convert.getX();
            point.y = convert.getY();
            return point;
        }
    }
    
    public abstract MosaicElem generateMosaic(PositionObj origin, PointDouble customDimensions, 
            StageCalibration wellPlateCalib, MosaicCalibration mosaicCalibration,  AxisEditorParams axis, Collection<ChannelElement> includedSecondaryAxis);
    
    public abstract double getWellWidth();
    public abstract double getWellHeight();
    
    @Override
    public double getWidth() {
        return getWellWidth();
    }

    @Override
    public double getHeight() {
        return getWellHeight();
    }

    /**
     * The center getters return the stored coordinate without calibration, so isValid checks run
     * in uncalibrated plate coordinates.
     */
    @Override
    public double getCenterX() {
        return wellCoord.getX();
    }

    @Override
    public double getCenterY() {
        return wellCoord.getY();
    }



}
