/*
 * Maps well-plate stage coordinates by an optional swap of X and Y followed by optional sign flips
 * of each axis. convertInv undoes these steps in reverse order. The three flags are fixed at
 * construction, given directly or read from JSON.
 */
package basicElement.device.calibration.stage;

import com.galrolia.utils.math.PointDouble;

import org.json.JSONObject;

public class WellPlateCalibration implements StageCalibration {

    private static final long serialVersionUID = 3582834273670595904L;

    public static final WellPlateCalibration IDENTITY_CALIBRATION = new WellPlateCalibration(false, false, false);
    private final boolean xInversed;
    private final boolean yInversed;
    private final boolean xyMirror;

    public WellPlateCalibration(boolean xInversed, boolean yInversed, boolean xyMirror) {
        this.xInversed = xInversed;
        this.yInversed = yInversed;
        this.xyMirror = xyMirror;
    }

    /**
     * optBoolean yields false for a missing key, so an absent flag leaves that step off.
     */
    public WellPlateCalibration(JSONObject jsonObject) {
        this.xInversed = jsonObject.optBoolean("xInversed");
        this.yInversed = jsonObject.optBoolean("yInversed");
        this.xyMirror = jsonObject.optBoolean("xyMirror");
    }

    @Override
    public PointDouble convert(double x, double y) {
        if(xyMirror) {
            double xTmp = x;
            x = y;
            y = xTmp;
        }
        if(xInversed){
            x = -x;
        }
        if(yInversed){
            y = -y;
        }
        return new PointDouble(x, y);
    }

    @Override
    public PointDouble convertInv(double x, double y) {
        if(xInversed){
            x = -x;
        }
        if(yInversed){
            y = -y;
        }
        if(xyMirror){
            double xTmp = x;
            x = y;
            y = xTmp;
        }
        return new PointDouble(x, y);
    }

    public boolean isxInversed(){
        return xInversed;
    }

    public boolean isyInversed(){
        return yInversed;
    }

    public boolean isXyMirror() {
        return xyMirror;
    }
}
