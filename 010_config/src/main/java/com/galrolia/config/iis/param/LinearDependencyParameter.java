package com.galrolia.config.iis.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Targets on a straight line of the interpolator's value.
 */
public class LinearDependencyParameter extends OneDimensionDependencyParameter {

	/**
	 * Also the base of LINEAR_DELTA. The interpolator is read by the superclass.
	 */
	public LinearDependencyParameter(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public <T> T visit(DeviceDependencyParamVisitor<T> visitor) {
		return visitor.visitLinear(this);
	}
}
