/*
 * Maps stage coordinates through an optional swap of the X and Y axes followed by a rotation by
 * theta in radians, and maps them back by the reverse steps. The three values are fixed at
 * construction, given directly or read from JSON, and toJson writes them back under the same keys.
 * The quarter-turn queries round theta to a multiple of 90 degrees to report which axes end up
 * flipped.
 */
package basicElement.device.calibration.stage;

import com.galrolia.utils.math.PointDouble;

import org.json.JSONException;
import org.json.JSONObject;

public class MosaicCalibration implements StageCalibration {

    public static final String STAGE_CALIB_STATIC_SCALE = "StageCalibStaticScale";
    public static final String STAGE_CALIB_MIRROR = "StageCalibMirror";
    public static final String STAGE_CALIB_ANGLE = "StageCalibAngle";
    private static final long serialVersionUID = 3582834273670595904L;

    private static final double DEFAULT_THETA = 0.0;
    private static final boolean DEFAULT_XY_MIRROR = false;
    private static final double DEFAULT_STATIC_SCALE = 1.0;
    /**
     * Theta 0 with no swap makes convert and convertInv return the input unchanged.
     */
    public static final MosaicCalibration IDENTITY_CALIBRATION = new MosaicCalibration(0,false,1);
    private final double theta;
    private final boolean xyMirror;
    private final double staticScale;

    public MosaicCalibration(double theta, boolean mirror, double staticScale) {
        this.theta = theta;
        this.xyMirror = mirror;
        this.staticScale = staticScale;
    }

    /**
     * Missing keys fall back to 0, false and 1.0, the same values as the identity calibration.
     */
    public MosaicCalibration(JSONObject jsonObject) {
        this.theta = jsonObject.optDouble(STAGE_CALIB_ANGLE, 0);
        this.xyMirror = jsonObject.optBoolean(STAGE_CALIB_MIRROR, false);
        this.staticScale = jsonObject.optDouble(STAGE_CALIB_STATIC_SCALE, 1.0);
    }

    public double getTheta() {
        return theta;
    }

    public boolean isMirror() {
        return xyMirror;
    }

    public double getStaticScale() {
        return staticScale;
    }

    @Override
    public String toString() {
        return "MosaicCalibration [theta(\u03b8)=" + Math.toDegrees(theta) + ", mirror=" + xyMirror + ", staticScale=" + staticScale + "]";
    }

    @Override
    public PointDouble convert(double x, double y) {
        if(xyMirror) {
            double xTmp = x;
            x = y;
            y = xTmp;
        }
        double xRes = x * Math.cos(theta) - y * Math.sin(theta);
        double yRes = x * Math.sin(theta) + y * Math.cos(theta);
        return new PointDouble(xRes, yRes);
    }

    @Override
    public PointDouble convertInv(double x, double y) {
        double xRes = x * Math.cos(theta) + y * Math.sin(theta);
        double yRes = -x * Math.sin(theta) + y * Math.cos(theta);
        if(xyMirror){
            double xTmp = xRes;
            xRes = yRes;
            yRes = xTmp;
        }
        return new PointDouble(xRes, yRes);
    }

    public boolean isXAxisInversed(){
        // Theta is rounded to the nearest quarter turn. floorMod keeps the result in 0 to 3, so
        // negative angles match the same cases as their positive equivalents.
        long mod4 = Math.floorMod(Math.round(theta / (Math.PI / 2)), 4L);
        return mod4 == 1 || mod4 == 2;
    }

    public boolean isYAxisInversed(){
        // Example: theta of -pi/2 rounds to -1 quarter turn, which floorMod turns into 3, so only
        // Y counts as inversed.
        long mod4 = Math.floorMod(Math.round(theta / (Math.PI / 2)), 4L);
        return mod4 == 2 || mod4 == 3;
    }

    public boolean isXAndYAxisInversed(){
        // True when exactly one of an odd quarter-turn count and the swap holds. A negative odd
        // count gives -1 here, which still fails the even test. Example: theta pi/2 with no swap
        // gives true.
        boolean mod2 = Math.round(theta / (Math.PI / 2)) % 2 == 0;
        return mod2 && xyMirror || !mod2 && !xyMirror;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(STAGE_CALIB_ANGLE, theta);
        json.put(STAGE_CALIB_MIRROR, xyMirror);
        json.put(STAGE_CALIB_STATIC_SCALE, staticScale);
        return json;
    }

}
