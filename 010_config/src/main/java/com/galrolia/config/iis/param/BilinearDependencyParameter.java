/*
 * Created by DeviceDependencyParameters.create for Type BILINEAR. The parent parses the common
 * keys first, then the two required interpolator sub-devices are read, and visitors are dispatched
 * to visitBilinear.
 */
package com.galrolia.config.iis.param;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Targets interpolated over the values of two sub-devices ("Interpolator1", "Interpolator2").
 */
public class BilinearDependencyParameter extends DeviceDependencyParameters {

	private final SubDeviceId interpolator1;
	private final SubDeviceId interpolator2;

	public BilinearDependencyParameter(JSONObject json) throws JSONException {
		super(json);
		this.interpolator1 = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("Interpolator1"));
		this.interpolator2 = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("Interpolator2"));
	}

	@Override
	public <T> T visit(DeviceDependencyParamVisitor<T> visitor) {
		return visitor.visitBilinear(this);
	}

	@Override
	public List<SubDeviceId> getDependencies() {
		// Both interpolators are returned as dependencies, Interpolator1 then Interpolator2, in an
		// immutable list, so a change of either one updates the targets.
		return List.of(interpolator1, interpolator2);
	}

	public SubDeviceId getInterpolator1() {
		return interpolator1;
	}

	public SubDeviceId getInterpolator2() {
		return interpolator2;
	}
}
