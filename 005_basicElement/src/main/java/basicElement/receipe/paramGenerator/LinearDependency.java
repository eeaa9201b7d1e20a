/*
 * Computes a target value from a single interpolator parameter: apply reads that parameter's
 * current value through a ParamProvider and hands it to the subclass's interpolate, returning the
 * result boxed as an Object.
 */
package basicElement.receipe.paramGenerator;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.param.DeviceDependencyParameters;
import com.galrolia.config.iis.param.OneDimensionDependencyParameter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LinearDependency implements DeviceDependencyFunction {


    private OneDimensionDependencyParameter parameter;

    public LinearDependency(OneDimensionDependencyParameter parameter) {
        this.parameter = parameter;
    }

    /**
     * The JSON object is not read here; subclasses such as LinearInterpolation2 read their own
     * fields from it.
     */
    public LinearDependency(OneDimensionDependencyParameter param, JSONObject json) throws JSONException {
        this.parameter = param;
    }

    @Override
    public Object apply(ParamProvider status) {
        SubDeviceId interpolatorDevice = parameter.getInterpolator();
        double value = status.get(interpolatorDevice);
        return interpolate(value);
    }

    /**
     * Receives the raw interpolator reading; subclasses map it to the target value.
     */
    protected abstract double interpolate(double interpolatorValue);

    @Override
    public DeviceDependencyParameters getDeviceDependencyParameters() {
        return parameter;
    }

}
