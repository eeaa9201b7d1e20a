/*
 * Base for dependencies that read one interpolator sub-device; the constructor reads it after the
 * common fields, and getDependencies reports it as the sole input.
 */
package com.galrolia.config.iis.param;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A dependency whose function reads one sub-device, the "Interpolator".
 */
public abstract class OneDimensionDependencyParameter extends DeviceDependencyParameters {

	private final SubDeviceId interpolator;

	protected OneDimensionDependencyParameter(JSONObject json) throws JSONException {
		super(json);
		// getJSONObject throws JSONException when Interpolator is absent or not an object, so the
		// key is required.
		this.interpolator = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("Interpolator"));
	}

	public SubDeviceId getInterpolator() {
		return interpolator;
	}

	@Override
	public List<SubDeviceId> getDependencies() {
		return List.of(interpolator);
	}
}
