/*
 * Holds the FLIM settings that ConfigJsonReader reads from the "Flim" section of the interface
 * file, and exposes them through getters. Every field is final and set only by the package-private
 * constructor.
 */
package com.galrolia.config.iis;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.json.JsonConvertible;

import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The FLIM delay generator: the sub-devices setting the delay, the gate width, the stored delay
 * sequence (add, count, reset) and the scan mode, the scan mode value meaning "off", and the
 * devices the FLIM calibration depends on.
 */
public class FlimData {

	private final SubDeviceId delayGeneratorSubDeviceId;
	private final SubDeviceId gateWidthSubDeviceId;
	private final SubDeviceId addDelaySubDeviceId;
	private final SubDeviceId delayNumberSubDeviceId;
	private final SubDeviceId resetDelaySubDeviceId;
	private final SubDeviceId scanModeSubDeviceId;
	private final boolean scanModeOffValue;
	private final List<SubDeviceId> discriminants;

	FlimData(JSONObject json) throws JSONException {
		// This is the only required entry: getJSONObject throws when it is absent or not an
		// object, and ConfigJsonReader reports that under "Flim".
		this.delayGeneratorSubDeviceId = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("DelayGeneratorSubDeviceId"));
		// The other ids use optJSONObject, so an absent or non-object entry leaves its field null,
		// and callers of those getters must expect null.
		this.gateWidthSubDeviceId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("GateWidthSubDeviceId"));
		this.addDelaySubDeviceId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("AddDelaySubDeviceId"));
		this.delayNumberSubDeviceId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("DelayNumberSubDeviceId"));
		this.resetDelaySubDeviceId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("ResetDelaySubDeviceId"));
		this.scanModeSubDeviceId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("ScanModeSubDeviceId"));
		// An absent or non-boolean ScanModeOffValue gives false.
		this.scanModeOffValue = json.optBoolean("ScanModeOffValue");
		// Each element of Discriminants is passed to createSubDeviceId, which throws when DeviceId
		// or SubDeviceId is missing.
		this.discriminants = JsonConvertible.getList(json.optJSONArray("Discriminants"), ConfigJsonConverter::createSubDeviceId);
	}

	public SubDeviceId getDelayGeneratorSubDeviceId() {
		return delayGeneratorSubDeviceId;
	}

	public SubDeviceId getGateWidthSubDeviceId() {
		return gateWidthSubDeviceId;
	}

	public SubDeviceId getAddDelaySubDeviceId() {
		return addDelaySubDeviceId;
	}

	public SubDeviceId getDelayNumberSubDeviceId() {
		return delayNumberSubDeviceId;
	}

	public SubDeviceId getResetDelaySubDeviceId() {
		return resetDelaySubDeviceId;
	}

	public SubDeviceId getScanModeSubDeviceId() {
		return scanModeSubDeviceId;
	}

	public boolean getScanModeOffValue() {
		return scanModeOffValue;
	}

	/**
	 * Returns the stored list itself, so every call gives the same instance.
	 */
	public Collection<SubDeviceId> getDiscriminants() {
		return discriminants;
	}
}
