/*
 * Builds the concrete dependency function for each kind of dependency parameter, deserialising it
 * from the single JSON object given at construction. Visiting a parameter dispatches to the method
 * for its kind, and that method passes both the parameter and the shared JSON to the matching
 * class's JSON constructor. The JSON must therefore contain the keys that this class reads,
 * otherwise its constructor throws.
 */
package basicElement.receipe.paramGenerator;

import com.galrolia.config.iis.param.BilinearDependencyParameter;
import com.galrolia.config.iis.param.ConstantDependencyParameters;
import com.galrolia.config.iis.param.DeviceDependencyParamVisitor;
import com.galrolia.config.iis.param.FormulaDependencyParameters;
import com.galrolia.config.iis.param.LinearDeltaDependencyParameter;
import com.galrolia.config.iis.param.LinearDependencyParameter;
import com.galrolia.config.iis.param.LinearPiecewiseDependencyParameter;

import org.json.JSONObject;

public class DeviceDependencyFunctionVisitor implements DeviceDependencyParamVisitor<DeviceDependencyFunction> {
    /**
     * The same object is used for every visit, so one visitor instance corresponds to one
     * serialised function.
     */
    private JSONObject json;

    public DeviceDependencyFunctionVisitor(JSONObject json) {
        this.json = json;
    }

    @Override
    public DeviceDependencyFunction visitFormula(FormulaDependencyParameters formulaDependencyParameters) {
        return new FormulaDependency(formulaDependencyParameters, json);
    }

    @Override
    public DeviceDependencyFunction visitLinearPiecewise(LinearPiecewiseDependencyParameter linearPiecewiseDependencyParameter) {
        return new LinearPiecewiseInterpolation(linearPiecewiseDependencyParameter, json);
    }

    @Override
    public DeviceDependencyFunction visitLinearDelta(LinearDeltaDependencyParameter linearDeltaDependencyParameter) {
        // The JSON constructor of LinearDeltaInterpolation is declared with a
        // LinearDependencyParameter, so this call relies on the delta parameter being a
        // LinearDependencyParameter.
        return new LinearDeltaInterpolation(linearDeltaDependencyParameter, json);
    }

    @Override
    public DeviceDependencyFunction visitLinear(LinearDependencyParameter linearDependencyParameter) {
        return new LinearInterpolation2(linearDependencyParameter, json);
    }

    @Override
    public DeviceDependencyFunction visitBilinear(BilinearDependencyParameter bilinearDependencyParameter) {
        return new BilinearInterpolation2(bilinearDependencyParameter, json);
    }

    @Override
    public DeviceDependencyFunction visitConstant(ConstantDependencyParameters constantDependencyParameters) {
        // The constant is taken raw from the key "Value", without converting its type.
        return new ConstantDependencyFunction(constantDependencyParameters, json);
    }
}
