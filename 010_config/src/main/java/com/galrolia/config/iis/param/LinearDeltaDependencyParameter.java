package com.galrolia.config.iis.param;

import com.galrolia.api.SubDeviceId;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Linear dependency kept around reference values: target = targetRef + alpha * (interpolator -
 * interpolatorRef), per target. Alpha and the two references are parameter devices of the device
 * named after the dependency, one set per target, named after the target (device id, sub-device id
 * and "Alpha", "TargetRef" or "InterpolatorRef"); the interface file declares them in
 * "AccessibleParametersPerTarget".
 */
public class LinearDeltaDependencyParameter extends LinearDependencyParameter {

	public LinearDeltaDependencyParameter(JSONObject json) throws JSONException {
		super(json);
	}

	/**
	 * Overridden so that visitors tell the two kinds apart. A visitor handling only visitLinear
	 * gets null here, although instanceof LinearDependencyParameter matches.
	 */
	@Override
	public <T> T visit(DeviceDependencyParamVisitor<T> visitor) {
		return visitor.visitLinearDelta(this);
	}

	/**
	 * The target is not used: every target's parameters sit on one device named after the
	 * dependency.
	 */
	public String getHardwareName(SubDeviceId target) {
		return getName();
	}

	public String getAlphaName(SubDeviceId target) {
		return parameterName(target, "Alpha");
	}

	public String getTargetRefName(SubDeviceId target) {
		return parameterName(target, "TargetRef");
	}

	public String getInterpolatorRefName(SubDeviceId target) {
		return parameterName(target, "InterpolatorRef");
	}

	/**
	 * Plain concatenation. For example, target LightSource/Intensity with "Alpha" gives
	 * "LightSourceIntensityAlpha".
	 */
	private static String parameterName(SubDeviceId target, String suffix) {
		return target.getDeviceId() + target.getSubDeviceId() + suffix;
	}
}
