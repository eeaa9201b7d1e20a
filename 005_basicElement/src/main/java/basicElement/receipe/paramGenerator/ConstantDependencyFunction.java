/*
 * Returns one fixed value whatever the provider holds. The value comes from the constructor or
 * from the JSON key "Value", which toJson writes back, so the two round-trip.
 */
package basicElement.receipe.paramGenerator;

import com.galrolia.config.iis.param.ConstantDependencyParameters;
import com.galrolia.config.iis.param.DeviceDependencyParameters;

import org.json.JSONException;
import org.json.JSONObject;

public class ConstantDependencyFunction implements DeviceDependencyFunction {
    private ConstantDependencyParameters parameter;
    private Object value;


    public ConstantDependencyFunction(ConstantDependencyParameters param, Object value) {
        this.parameter = param;
        this.value = value;
    }

    public ConstantDependencyFunction(ConstantDependencyParameters param,JSONObject json) throws JSONException {
        this.parameter = param;
        // JSONObject.get keeps the stored JSON type as is, whether number, string or other, with
        // no conversion.
        this.value = json.get("Value");
    }



    @Override
    public Object apply(ParamProvider t) {
        // The provider is ignored, so this function reads no device values when evaluated.
        return value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Value", value);
        return json;
    }

    @Override
    public DeviceDependencyParameters getDeviceDependencyParameters() {
        return this.parameter;
    }
}
