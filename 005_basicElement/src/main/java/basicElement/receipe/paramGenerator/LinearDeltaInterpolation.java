/*
 * Linear interpolation stored as a slope (alpha) plus one reference point, computing targetRef +
 * (x - interpolatorRef) * alpha. It can be built from two calibration points or from the JSON keys
 * "Alpha", "TargetRef" and "InterpolatorRef". Its package-private fields are also rewritten in
 * place by the update visitors.
 */
package basicElement.receipe.paramGenerator;

import com.galrolia.config.iis.param.LinearDependencyParameter;
import com.galrolia.config.iis.param.OneDimensionDependencyParameter;

import org.json.JSONException;
import org.json.JSONObject;

public class LinearDeltaInterpolation extends LinearDependency {

    double alpha;
    double targetRef, interpolatorRef;

    public LinearDeltaInterpolation(OneDimensionDependencyParameter parameter, double targetValue1, double targetValue2, double interpolatorValue1, double interpolatorValue2) {
        super(parameter);
        // When both interpolator values are equal the slope is set to zero instead of dividing by
        // zero, so the output stays constant at targetValue1.
        if (interpolatorValue1 == interpolatorValue2) {
            alpha = 0;
        } else {
            // For example, points (2,10) and (6,30) give alpha = 20/4 = 5, and interpolate(4) = 10
            // + 2*5 = 20.
            alpha = (targetValue2 - targetValue1) / (interpolatorValue2 - interpolatorValue1);
        }
        targetRef = targetValue1;
        interpolatorRef = interpolatorValue1;
    }

    public LinearDeltaInterpolation(LinearDependencyParameter param, JSONObject json) throws JSONException {
        super(param, json);
        this.alpha = json.getDouble("Alpha");
        this.targetRef = json.getDouble("TargetRef");
        this.interpolatorRef = json.getDouble("InterpolatorRef");
    }

    @Override
    protected double interpolate(double interpolatorValue) {
        return targetRef + (interpolatorValue - interpolatorRef) * alpha;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // Only the three keys of this class are written.
        JSONObject json = new JSONObject();
        json.put("Alpha", this.alpha);
        json.put("TargetRef", this.targetRef);
        json.put("InterpolatorRef", this.interpolatorRef);
        return json;
    }

}
