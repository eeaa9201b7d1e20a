/*
 * Adds no fields: the superclass reads the Interpolator and the common fields, and visit routes
 * this kind of dependency to the visitor's visitLinearPiecewise method.
 */
package com.galrolia.config.iis.param;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Targets interpolated between calibrated points of the interpolator's value.
 */
public class LinearPiecewiseDependencyParameter extends OneDimensionDependencyParameter {

	public LinearPiecewiseDependencyParameter(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public <T> T visit(DeviceDependencyParamVisitor<T> visitor) {
		return visitor.visitLinearPiecewise(this);
	}
}
