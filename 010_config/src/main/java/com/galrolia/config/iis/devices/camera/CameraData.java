/*
 * Parses one camera entry of the JSON into final fields in a single constructor pass, with no
 * setters and no later changes. Two keys are required, and every other key is read with an opt
 * method and a default. The four stream lists hold ChannelElement entries, one list per
 * acquisition mode. Each external mode also has a pair of CameraCompatibilityParams lists, and
 * each entry pairs a camera property name with value strings. Getters return the stored lists
 * themselves.
 */
package com.galrolia.config.iis.devices.camera;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A camera: its name, the driver device the images come from, the sub-devices that snap, start and
 * stop it, the device values of each stream, and the camera properties each external stream needs
 * (mandatories) or cannot run with (incompatibilities). Absent lists are empty; the camera is
 * visible unless "CameraVisible" is false, its sub-cameras only when "SubCameraVisible" is true.
 */
public class CameraData {

	private final String name;
	private final String driverDeviceId;
	private final String roiGroup;
	private final double pixelSize;
	private final boolean cameraVisible;
	private final boolean subCameraVisible;
	private final List<String> subCameraNames;
	private final SubDeviceId snapDeviceId;
	private final SubDeviceId startAcquisitionDeviceId;
	private final SubDeviceId stopAcquisitionDeviceId;
	private final SubDeviceId triggerSoftDeviceId;
	private final List<ChannelElement> internalStream;
	private final List<ChannelElement> softwareTriggerStream;
	private final List<ChannelElement> externalStreamNoParam;
	private final List<ChannelElement> externalStreamParam;
	private final List<CameraCompatibilityParams> extStreamNoParamMandatories;
	private final List<CameraCompatibilityParams> extStreamNoParamIncompatibilities;
	private final List<CameraCompatibilityParams> extStreamParamsMandatories;
	private final List<CameraCompatibilityParams> extStreamParamsIncompatibilities;

	public CameraData(JSONObject json) throws JSONException {
		// getString throws JSONException if "Name" or "DriverDeviceId" is missing; these are the
		// only required keys of a camera.
		this.name = json.getString("Name");
		this.driverDeviceId = json.getString("DriverDeviceId");
		// The explicit null default makes roiGroup null when the key is absent, rather than an
		// empty string.
		this.roiGroup = json.optString("RoiGroup", null);
		// Falls back to 1 when "PixelSize" is absent or cannot be read as a number; for example,
		// an absent key gives 1.0 and "PixelSize": 6.5 gives 6.5.
		this.pixelSize = json.optDouble("PixelSize", 1);
		// The visibility defaults differ: an absent "CameraVisible" gives true, while an absent
		// "SubCameraVisible" gives false.
		this.cameraVisible = json.optBoolean("CameraVisible", true);
		this.subCameraVisible = json.optBoolean("SubCameraVisible");
		this.subCameraNames = JsonConvertible.getStringList(json.optJSONArray("SubCameraNames"));
		// Each of these four ids is optional: for a missing key, optJSONObject passes null to
		// createSubDeviceId instead of throwing here.
		this.snapDeviceId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("SnapDeviceId"));
		this.startAcquisitionDeviceId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("StartAcquisitionDeviceId"));
		this.stopAcquisitionDeviceId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("StopAcquisitionDeviceId"));
		this.triggerSoftDeviceId = ConfigJsonConverter.createSubDeviceId(json.optJSONObject("TriggerSoftDeviceId"));
		// The stream lists are optional; a missing or non-array key reaches getList as null.
		this.internalStream = JsonConvertible.getList(json.optJSONArray("InternalStream"), ChannelElement::new);
		this.softwareTriggerStream = JsonConvertible.getList(json.optJSONArray("SoftwareTriggerStream"), ChannelElement::new);
		this.externalStreamNoParam = JsonConvertible.getList(json.optJSONArray("ExternalStreamNoParam"), ChannelElement::new);
		this.externalStreamParam = JsonConvertible.getList(json.optJSONArray("ExternalStreamParam"), ChannelElement::new);
		// The spelling differs between the stream keys ("NoParam"/"Param") and these keys
		// ("NoParam"/"Params"), and the JSON keys must match these spellings exactly.
		this.extStreamNoParamMandatories = JsonConvertible.getList(json.optJSONArray("ExtStreamNoParamMandatories"), CameraCompatibilityParams::new);
		this.extStreamNoParamIncompatibilities = JsonConvertible.getList(json.optJSONArray("ExtStreamNoParamIncompatibilities"), CameraCompatibilityParams::new);
		this.extStreamParamsMandatories = JsonConvertible.getList(json.optJSONArray("ExtStreamParamsMandatories"), CameraCompatibilityParams::new);
		this.extStreamParamsIncompatibilities = JsonConvertible.getList(json.optJSONArray("ExtStreamParamsIncompatibilities"), CameraCompatibilityParams::new);
	}

	public String getName() {
		return name;
	}

	public String getDriverDeviceId() {
		return driverDeviceId;
	}

	public String getRoiGroup() {
		return roiGroup;
	}

	public double getPixelSize() {
		return pixelSize;
	}

	public boolean isCameraVisible() {
		return cameraVisible;
	}

	public boolean isSubCameraVisible() {
		return subCameraVisible;
	}

	public List<String> getSubCameraNames() {
		return subCameraNames;
	}

	public SubDeviceId getSnapDeviceId() {
		return snapDeviceId;
	}

	public SubDeviceId getStartAcquisitionDeviceId() {
		return startAcquisitionDeviceId;
	}

	public SubDeviceId getStopAcquisitionDeviceId() {
		return stopAcquisitionDeviceId;
	}

	public SubDeviceId getTriggerSoftDeviceId() {
		return triggerSoftDeviceId;
	}

	/**
	 * Returns the held list, not a copy; the same holds for every list getter below.
	 */
	public List<ChannelElement> getInternalStream() {
		return internalStream;
	}

	public List<ChannelElement> getSoftwareTriggerStream() {
		return softwareTriggerStream;
	}

	public List<ChannelElement> getExternalStreamNoParam() {
		return externalStreamNoParam;
	}

	public List<ChannelElement> getExternalStreamParam() {
		return externalStreamParam;
	}

	public List<CameraCompatibilityParams> getExtStreamNoParamMandatories() {
		return extStreamNoParamMandatories;
	}

	public List<CameraCompatibilityParams> getExtStreamNoParamIncompatibilities() {
		return extStreamNoParamIncompatibilities;
	}

	public List<CameraCompatibilityParams> getExtStreamParamsMandatories() {
		return extStreamParamsMandatories;
	}

	public List<CameraCompatibilityParams> getExtStreamParamsIncompatibilities() {
		return extStreamParamsIncompatibilities;
	}
}
