/*
 * Holds an immutable per-axis offset and gain, applied around the centre 0.5 of a normalised
 * coordinate. It converts to and from the static parameter map, using the four key names defined
 * by TirfCalibrationManager.
 */
package basicElement.device.calibration.tirf;

import basicElement.device.calibration.CalibrationStaticParameters;

import com.galrolia.utils.math.PointDouble;

import java.util.Map;

public class OffsetAndGain {

    /**
     * Fallback for absent or incomplete parameters: zero offset and gain 0.5 halve the distance of
     * a point from the centre.
     */
    public static final OffsetAndGain DEFAULT = new OffsetAndGain(0,0,.5,.5);

    private final double offsetX;
    private final double offsetY;
    private final double gainX;
    private final double gainY;

    public OffsetAndGain(double offsetX, double offsetY, double gainX, double gainY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.gainX = gainX;
        this.gainY = gainY;
    }

    public static OffsetAndGain fromStaticParameters(CalibrationStaticParameters staticParameters) {
        if (staticParameters == null) {
            return DEFAULT;
        }
        Map<String, Double> values = staticParameters.getStaticParameters();
        Double offsetX = values.get(TirfCalibrationManager.OFFSET_X);
        Double offsetY = values.get(TirfCalibrationManager.OFFSET_Y);
        Double gainX = values.get(TirfCalibrationManager.GAIN_X);
        Double gainY = values.get(TirfCalibrationManager.GAIN_Y);
        // All four keys must be present; if any one value is missing, the others are discarded and
        // DEFAULT is returned.
        if (offsetX == null || offsetY == null || gainX == null || gainY == null) {
            return DEFAULT;
        }
        return new OffsetAndGain(offsetX, offsetY, gainX, gainY);
    }

    /**
     * Writes the same four keys that fromStaticParameters reads, so a value written here and read
     * back gives equal offsets and gains.
     */
    public CalibrationStaticParameters toStaticParameters() {
        CalibrationStaticParameters staticParameters = new CalibrationStaticParameters();
        staticParameters.setStaticParameter(TirfCalibrationManager.OFFSET_X, offsetX);
        staticParameters.setStaticParameter(TirfCalibrationManager.OFFSET_Y, offsetY);
        staticParameters.setStaticParameter(TirfCalibrationManager.GAIN_X,   gainX);
        staticParameters.setStaticParameter(TirfCalibrationManager.GAIN_Y,   gainY);
        return staticParameters;
    }

    /**
     * Shifts the point so that 0.5 becomes the origin, scales it, adds the offset and shifts it
     * back. With DEFAULT, x = 1.0 gives 0.5*0.5+0+0.5 = 0.75, and x = 0.5 stays 0.5.
     */
    public PointDouble apply(PointDouble uncalibratedPoint) {
        return new PointDouble(
                (uncalibratedPoint.x - .5)*gainX+offsetX + 0.5,
                (uncalibratedPoint.y - .5)*gainY+offsetY + 0.5);
    }

    public double getOffsetX() {
        return offsetX;
    }

    public double getOffsetY() {
        return offsetY;
    }

    public double getGainX() {
        return gainX;
    }

    public double getGainY() {
        return gainY;
    }

}
