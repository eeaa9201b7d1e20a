package com.galrolia.config.iis.param;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.display.data.DeviceData;
import com.galrolia.config.iis.display.data.SwitcherDeviceData;
import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device dependency: target sub-devices set from the values of other sub-devices (its
 * dependencies) through a calibrated function, one calibration per value of the discriminant
 * devices (and per camera when camera dependant). "Type" picks the function: LINEAR, LINEAR_DELTA,
 * LINEAR_PIECEWISE, BILINEAR, CONSTANT or FORMULA. Optional: a switch turning the automatic update
 * on and off ("AutoUpdateDeviceData", a switcher device node without "Type"), and parameter devices
 * shown per target ("AccessibleParametersPerTarget": [{"Target": SubDeviceId, "DeviceData":
 * device node}]).
 */
public abstract class DeviceDependencyParameters {

	private final String name;
	private final boolean cameraDependant;
	private final SwitcherDeviceData autoUpdateDeviceData;
	private final List<SubDeviceId> discriminantDevices;
	private final List<SubDeviceId> targets;
	private final List<Pair<SubDeviceId, DeviceData>> accessibleParametersPerTarget = new ArrayList<>();

	/**
	 * Subclasses call this first, so errors in the common keys are reported before their own.
	 * "Name" and "Targets" are required: getString and getJSONArray throw JSONException when they
	 * are missing.
	 */
	protected DeviceDependencyParameters(JSONObject json) throws JSONException {
		this.name = json.getString("Name");
		// False when the key is absent.
		this.cameraDependant = json.optBoolean("CameraDependant");
		JSONObject autoUpdate = json.optJSONObject("AutoUpdateDeviceData");
		// Null when the node is absent, so callers must check before using the switch.
		this.autoUpdateDeviceData = autoUpdate == null ? null : new SwitcherDeviceData(autoUpdate);
		this.discriminantDevices = JsonConvertible.getList(json.optJSONArray("DiscriminantDevices"), ConfigJsonConverter::createSubDeviceId);
		this.targets = JsonConvertible.getList(json.getJSONArray("Targets"), ConfigJsonConverter::createSubDeviceId);
		// Entries keep file order, and a target listed twice gets two pairs; nothing is merged.
		// Each entry needs both "Target" and "DeviceData".
		for (JSONObject param : JsonConvertible.getList(json.optJSONArray("AccessibleParametersPerTarget"), p -> p)) {
			accessibleParametersPerTarget.add(new Pair<>(ConfigJsonConverter.createSubDeviceId(param.getJSONObject("Target")),
					DeviceData.create(param.getJSONObject("DeviceData"))));
		}
	}

	/**
	 * The type is matched case-sensitively and read before anything else. An unknown type fails
	 * here whatever the rest of the node holds, and the message names it. A new kind needs a case
	 * here, a visitor method and a visit override.
	 */
	public static DeviceDependencyParameters create(JSONObject json) throws JSONException {
		String type = json.getString("Type");
		return switch (type) {
			case "LINEAR" -> new LinearDependencyParameter(json);
			case "LINEAR_DELTA" -> new LinearDeltaDependencyParameter(json);
			case "LINEAR_PIECEWISE" -> new LinearPiecewiseDependencyParameter(json);
			case "BILINEAR" -> new BilinearDependencyParameter(json);
			case "CONSTANT" -> new ConstantDependencyParameters(json);
			case "FORMULA" -> new FormulaDependencyParameters(json);
			default -> throw new JSONException("Unknown device dependency type '" + type + "'");
		};
	}

	public abstract <T> T visit(DeviceDependencyParamVisitor<T> visitor);

	/**
	 * The sub-devices the function reads: a change of one of them updates the targets.
	 */
	public abstract List<SubDeviceId> getDependencies();

	public String getName() {
		return name;
	}

	public boolean isCameraDependant() {
		return cameraDependant;
	}

	public SwitcherDeviceData getAutoUpdateDeviceData() {
		return autoUpdateDeviceData;
	}

	public List<SubDeviceId> getDiscriminantDevices() {
		return discriminantDevices;
	}

	public List<SubDeviceId> getTargets() {
		return targets;
	}

	public List<Pair<SubDeviceId, DeviceData>> getAccessibleParametersPerTarget() {
		return accessibleParametersPerTarget;
	}
}
