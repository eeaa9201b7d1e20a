/*
 * Turns the parsed interface file into a MicroscopeConfigData, filling its fields one top-level
 * key at a time. Lists go through list, single objects through section, and other values through
 * read with a reader lambda; all three rethrow a JSONException with the key put in front of its
 * message. Plain flags, numbers and names use optBoolean, optDouble and optString. These give
 * false, the stated default or null when the key is absent or its value is not of that type, so a
 * wrongly typed flag falls back silently.
 */
package com.galrolia.config.iis;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.calibration.ChartCalibrationData;
import com.galrolia.config.iis.devices.ShutterData;
import com.galrolia.config.iis.devices.StageData;
import com.galrolia.config.iis.devices.camera.CameraData;
import com.galrolia.config.iis.devices.camera.CameraTriggerGroup;
import com.galrolia.config.iis.display.DeviceDisplayerGroup;
import com.galrolia.config.iis.display.DeviceToUpdate;
import com.galrolia.config.iis.layout.GlobalLayoutData;
import com.galrolia.config.iis.param.DeviceDependencyParameters;
import com.galrolia.config.ilda.IldaData;
import com.galrolia.utils.json.JsonConvertible;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the interface file (InterfaceFile.json) into a MicroscopeConfigData. Keys are named after
 * the getters of the data classes (PascalCase), a sub-device id is {"DeviceId", "SubDeviceId"}, and
 * a node of a family with several kinds (devices, dependencies, layout entries ...) names its kind
 * in "Type". A malformed node makes createConfig throw a JSONException naming the top-level key it
 * sits under.
 */
public final class ConfigJsonReader {

	private ConfigJsonReader() {
	}

	/**
	 * Each key is read on its own, so an absent key affects only its own field.
	 */
	public static MicroscopeConfigData createConfig(JSONObject json) throws JSONException {
		MicroscopeConfigData config = new MicroscopeConfigData();
		// ApiParametersData is built even when the key is absent, from a null object.
		config.apiParameters = read(json, "ApiParameters", key -> new ApiParametersData(json.optJSONObject(key)));
		config.cameras = list(json, "Cameras", CameraData::new);
		config.cameraTriggerGroups = list(json, "CameraTriggerGroups", CameraTriggerGroup::create);
		config.stages = list(json, "Stages", StageData::new);
		config.shutters = list(json, "Shutters", ShutterData::new);
		// Focus and Objectives are single ids: an absent or non-object entry gives null through
		// optJSONObject, while an object lacking DeviceId or SubDeviceId throws, reported as
		// "Focus: ...".
		config.focus = read(json, "Focus", key -> ConfigJsonConverter.createSubDeviceId(json.optJSONObject(key)));
		config.objectives = read(json, "Objectives", key -> ConfigJsonConverter.createSubDeviceId(json.optJSONObject(key)));
		config.focusMapDiscriminantDevices = list(json, "FocusMapDiscriminantDevices", ConfigJsonConverter::createSubDeviceId);
		config.imageScalersInv = list(json, "ImageScalersInv", ConfigJsonConverter::createSubDeviceId);
		config.imageScalersMult = list(json, "ImageScalersMult", ConfigJsonConverter::createSubDeviceId);
		config.extraXyDimensionDevices = list(json, "ExtraXyDimensionDevices", ConfigJsonConverter::createSubDeviceId);
		config.hardwareAutofocusIncompatibilities = list(json, "HardwareAutofocusIncompatibilities", ConfigJsonConverter::createSubDeviceId);
		config.deviceDependencies = list(json, "DeviceDependencies", DeviceDependencyParameters::create);
		config.deviceToUpdate = list(json, "DeviceToUpdate", DeviceToUpdate::new);
		config.devicesDisplayerGroups = list(json, "DevicesDisplayerGroups", DeviceDisplayerGroup::new);
		config.deviceDisplayListOrder = list(json, "DeviceDisplayListOrder", ConfigJsonConverter::createSubDeviceId);
		config.categoryOrder = read(json, "CategoryOrder", key -> JsonConvertible.getStringList(json.optJSONArray(key)));
		config.deviceLayout = section(json, "DeviceLayout", GlobalLayoutData::new);
		config.ilda = section(json, "Ilda", IldaData::new);
		config.flim = section(json, "Flim", FlimData::new);
		config.sparqData = section(json, "SparqData", SparqData::new);
		config.shadingCorrectionData = section(json, "ShadingCorrectionData", ShadingCorrectionData::new);
		config.chartCalibrationDatas = list(json, "ChartCalibrationDatas", ChartCalibrationData::create);
		config.triggerLiveAvailable = json.optBoolean("TriggerLiveAvailable");
		config.triggerLiveDeviceConditions = list(json, "TriggerLiveDeviceConditions", ChannelElement::new);
		config.emulationAvailable = json.optBoolean("EmulationAvailable");
		config.continuousAcquisitionAvailable = json.optBoolean("ContinuousAcquisitionAvailable");
		config.continuousAcqLineDelay = json.optDouble("ContinuousAcqLineDelay", 0);
		config.mosaicManip = json.optBoolean("MosaicManip");
		config.defaultMosaicOverlap = json.optDouble("DefaultMosaicOverlap", 0);
		config.mosaicNewImageThreshold = json.optDouble("MosaicNewImageThreshold", 0);
		config.xyMoveStratAvailable = json.optBoolean("XyMoveStratAvailable");
		config.displayJoystick = json.optBoolean("DisplayJoystick");
		config.showAcquisitionChart = json.optBoolean("ShowAcquisitionChart");
		config.whiteBalance = json.optBoolean("WhiteBalance");
		config.resetUsbAtStartup = json.optBoolean("ResetUsbAtStartup");
		// Unlike the other decimals here, which default to 0, this one defaults to 5 when absent.
		config.resetUsbSecondsToWaitBeforeReconnection = json.optDouble("ResetUsbSecondsToWaitBeforeReconnection", 5);
		// createEnum gives null when the key is absent but throws on a name that is not an
		// ELogLevel constant, and read puts InterfaceLogLevel in front of that error.
		config.interfaceLogLevel = read(json, "InterfaceLogLevel", key -> ConfigJsonConverter.createEnum(ELogLevel.class, json, key, null));
		// The path is wrapped as given, without checking the file. This key is read outside read,
		// so an error here gets no key in front.
		config.microscopeDiagram = json.has("MicroscopeDiagram") ? new File(json.getString("MicroscopeDiagram")) : null;
		// readMetadata turns an absent or non-object Metadata into an empty map.
		config.metadata = read(json, "Metadata", key -> readMetadata(json.optJSONObject(key)));
		// The null default keeps an absent name null rather than an empty string.
		config.pcoFlimCameraName = json.optString("PcoFlimCameraName", null);
		config.pcoFlimDarkfieldDeviceDiscriminants = list(json, "PcoFlimDarkfieldDeviceDiscriminants", ConfigJsonConverter::createSubDeviceId);
		config.pcoFlimBracketingDeviceDiscriminants = list(json, "PcoFlimBracketingDeviceDiscriminants", ConfigJsonConverter::createSubDeviceId);
		config.jetrawAvailable = json.optBoolean("JetrawAvailable");
		config.jetrawDiscriminants = list(json, "JetrawDiscriminants", ConfigJsonConverter::createSubDeviceId);
		config.merfishFocusLock = json.optBoolean("MerfishFocusLock");
		config.merfishFocusLockId = read(json, "MerfishFocusLockId", key -> ConfigJsonConverter.createSubDeviceId(json.optJSONObject(key)));
		config.merfishFocusLockCameraName = json.optString("MerfishFocusLockCameraName", null);
		config.merfishFocusLockDiscriminants = list(json, "MerfishFocusLockDiscriminants", ConfigJsonConverter::createSubDeviceId);
		return config;
	}

	/**
	 * Copies every entry of the metadata object through createValue, so decimals become Double and
	 * JSON null becomes null; for example {"Gain": 1.5} maps Gain to the Double 1.5.
	 */
	private static Map<String, Object> readMetadata(JSONObject json) {
		Map<String, Object> metadata = new HashMap<>();
		if (json != null) {
			for (String key : json.keySet()) {
				metadata.put(key, ConfigJsonConverter.createValue(json.get(key)));
			}
		}
		return metadata;
	}

	/**
	 * The list under key (empty when absent), each element read by reader.
	 */
	private static <T> List<T> list(JSONObject json, String key, Function<JSONObject, T> reader) throws JSONException {
		// The reader runs inside read, so an error in any element is reported under the list's
		// key, e.g. "Stages: ..." for a bad stage.
		return read(json, key, k -> JsonConvertible.getList(json.optJSONArray(k), reader));
	}

	/**
	 * The object under key read by reader, or null when absent.
	 */
	private static <T> T section(JSONObject json, String key, Function<JSONObject, T> reader) throws JSONException {
		// A value that is present but not an object makes getJSONObject throw, and read reports
		// that under the key.
		return read(json, key, k -> json.has(k) ? reader.apply(json.getJSONObject(k)) : null);
	}

	/**
	 * Runs reader on key, prefixing the message of a JSONException it throws with the key.
	 */
	private static <T> T read(JSONObject json, String key, Function<String, T> reader) throws JSONException {
		try {
			// org.json's JSONException is unchecked, which lets the Function lambdas throw it;
			// other runtime exceptions from the reader pass through without the key.
			return reader.apply(key);
		} catch (JSONException e) {
			// Keeping e as the cause keeps the original stack trace under the new message.
			throw new JSONException(key + ": " + e.getMessage(), e);
		}
	}
}
