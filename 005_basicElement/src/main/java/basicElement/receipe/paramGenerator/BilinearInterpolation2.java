/*
 * Computes a value by bilinear interpolation between four corner target values, using two
 * interpolator readings fetched from a ParamProvider through the ids held by the parameter object.
 * An instance is built either from explicit numbers or from a JSON object whose keys are the same
 * ones toJson writes, so a saved function can be rebuilt from its own output. apply reads both
 * readings and hands them to interpolate, which does all the arithmetic on the stored corners.
 */
package basicElement.receipe.paramGenerator;

import com.galrolia.config.iis.param.BilinearDependencyParameter;
import com.galrolia.config.iis.param.DeviceDependencyParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class BilinearInterpolation2 implements DeviceDependencyFunction {

    private BilinearDependencyParameter param;

    /**
     * targetValueIJ is the target at corner (interpolator1ValueI, interpolator2ValueJ), so the
     * first index follows interpolator 1 and the second follows interpolator 2.
     */
    double targetValue11, targetValue12, targetValue21, targetValue22;
    double interpolator1Value1, interpolator1Value2, interpolator2Value1, interpolator2Value2;
    public BilinearInterpolation2(BilinearDependencyParameter param, double targetValue11, double targetValue12, double targetValue21, double targetValue22,
            double interpolator1Value1, double interpolator1Value2, double interpolator2Value1, double interpolator2Value2) {
        this.param = param;
        this.targetValue11 = targetValue11;
        this.targetValue12 = targetValue12;
        this.targetValue21 = targetValue21;
        this.targetValue22 = targetValue22;
        this.interpolator1Value1 = interpolator1Value1;
        this.interpolator1Value2 = interpolator1Value2;
        this.interpolator2Value1 = interpolator2Value1;
        this.interpolator2Value2 = interpolator2Value2;
    }

    /**
     * JSONObject.getDouble throws JSONException when a key is absent or not numeric, so all eight
     * keys must be present.
     */
    public BilinearInterpolation2(BilinearDependencyParameter param, JSONObject json) throws JSONException {
        this.param = param;
        this.targetValue11 = json.getDouble("TargetValue11");
        this.targetValue12 = json.getDouble("TargetValue12");
        this.targetValue21 = json.getDouble("TargetValue21");
        this.targetValue22 = json.getDouble("TargetValue22");
        this.interpolator1Value1 = json.getDouble("Interpolator1Value1");
        this.interpolator1Value2 = json.getDouble("Interpolator1Value2");
        this.interpolator2Value1 = json.getDouble("Interpolator2Value1");
        this.interpolator2Value2 = json.getDouble("Interpolator2Value2");
     }

    /**
     * To json.
     *
     * @return the JSON object
     * @throws JSONException the JSON exception
     */
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("TargetValue11", this.targetValue11);
        json.put("TargetValue12", this.targetValue12);
        json.put("TargetValue21", this.targetValue21);
        json.put("TargetValue22", this.targetValue22);
        json.put("Interpolator1Value1", this.interpolator1Value1);
        json.put("Interpolator1Value2", this.interpolator1Value2);
        json.put("Interpolator2Value1", this.interpolator2Value1);
        json.put("Interpolator2Value2", this.interpolator2Value2);
        return json;
    }

    @Override
    public Object apply(ParamProvider paramProvider) {
        double interpolator1Value = paramProvider.get(param.getInterpolator1());
        double interpolator2Value = paramProvider.get(param.getInterpolator2());
        return interpolate(interpolator1Value, interpolator2Value);
    }

    /**
     * The result is t11 + dFX*u + dFY*v + dFXY*u*v, with u = dx/deltaX and v = dy/deltaY. For
     * example, corners t11=0, t21=10, t12=20, t22=40 over x in [0,2] and y in [0,4] at point (1,2)
     * give u=0.5, v=0.5, dFX=10, dFY=20 and dFXY=10, so 0+5+10+2.5 = 17.5. Inputs outside the
     * corner range are extrapolated, not clamped.
     */
    private double interpolate(double interpolator1Value, double interpolator2Value) {

        double dx = interpolator1Value - interpolator1Value1;
        double dy = interpolator2Value - interpolator2Value1;

        double deltaX = interpolator1Value2 - interpolator1Value1;

        double deltaY = interpolator2Value2 - interpolator2Value1;

        double deltaFX = targetValue21 - targetValue11;
        double deltaFY = targetValue12 - targetValue11;
        double deltaFXY = targetValue11 + targetValue22 - targetValue21 - targetValue12;

        double value = targetValue11;
        // An axis whose two bounds are equal has its term dropped instead of dividing by zero, so
        // the result then varies only along the other axis. If both axes are degenerate, the
        // result is targetValue11.
        if (deltaX != 0)
        {
            value += deltaFX * dx/deltaX;
        }
        if (deltaY != 0)
        {
            value += deltaFY * dy/deltaY;
        }
        // The cross term needs both normalised offsets, so it is applied only when neither axis is
        // degenerate.
        if (deltaX != 0 && deltaY != 0)
        {
            value += deltaFXY * dx/deltaX * dy/deltaY;
        }

        return value;
    }

    @Override
    public DeviceDependencyParameters getDeviceDependencyParameters() {
        return param;
    }
}
