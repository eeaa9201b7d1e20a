/*
 * Maps an interpolator reading linearly through the two points (interpolatorValue1, targetValue1)
 * and (interpolatorValue2, targetValue2), held as four doubles that are passed in directly or read
 * from, and written back to, the same four JSON keys.
 */
package basicElement.receipe.paramGenerator;

import com.galrolia.config.iis.param.LinearDependencyParameter;
import com.galrolia.config.iis.param.OneDimensionDependencyParameter;

import org.json.JSONException;
import org.json.JSONObject;

public class LinearInterpolation2 extends LinearDependency {

    double targetValue1;
    double targetValue2;
    double interpolatorValue1;
    double interpolatorValue2;

    public LinearInterpolation2(OneDimensionDependencyParameter parameter, double targetValue1, double targetValue2, double interpolatorValue1, double interpolatorValue2) {
        super(parameter);
        this.targetValue1 = targetValue1;
        this.targetValue2 = targetValue2;
        this.interpolatorValue1 = interpolatorValue1;
        this.interpolatorValue2 = interpolatorValue2;
    }

    public LinearInterpolation2(LinearDependencyParameter param, JSONObject json) throws JSONException {
        super(param, json);
        // getDouble throws JSONException when a key is absent or not numeric, so all four keys are
        // required.
        this.targetValue1 = json.getDouble("TargetValue1");
        this.targetValue2 = json.getDouble("TargetValue2");
        this.interpolatorValue1 = json.getDouble("InterpolatorValue1");
        this.interpolatorValue2 = json.getDouble("InterpolatorValue2");
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("TargetValue1", targetValue1);
        json.put("TargetValue2", targetValue2);
        json.put("InterpolatorValue1", interpolatorValue1);
        json.put("InterpolatorValue2", interpolatorValue2);
        return json;
    }

    @Override
    protected double interpolate(double interpolatorValue) {
        final double value;
        // Equal interpolator points would divide by zero, so the midpoint of the targets is
        // returned for every input; for example, targets 10 and 20 give 15.
        if (this.interpolatorValue1 == this.interpolatorValue2) {
            value = (this.targetValue1 + this.targetValue2) / 2;
        } else {
            // Inputs outside the two points are extrapolated along the same line; for example,
            // points (0, 10) and (4, 30) at input 1 give 10 + 1 * 20 / 4 = 15.
            value = this.targetValue1 + (interpolatorValue - this.interpolatorValue1) * (this.targetValue2 - this.targetValue1) / (this.interpolatorValue2 - this.interpolatorValue1);
        }
        return value;
    }

}
