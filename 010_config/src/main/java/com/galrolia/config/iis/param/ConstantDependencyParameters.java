/*
 * Created for Type CONSTANT from the common keys alone; getDependencies returns an empty immutable
 * list, so no sub-device value feeds the calibrated function.
 */
package com.galrolia.config.iis.param;

import com.galrolia.api.SubDeviceId;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Targets set to calibrated constants: they follow the discriminant devices only.
 */
public class ConstantDependencyParameters extends DeviceDependencyParameters {

	public ConstantDependencyParameters(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public <T> T visit(DeviceDependencyParamVisitor<T> visitor) {
		return visitor.visitConstant(this);
	}

	@Override
	public List<SubDeviceId> getDependencies() {
		return List.of();
	}
}
