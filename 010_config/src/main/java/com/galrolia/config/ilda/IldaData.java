/*
 * Parses the scanner section once, in the constructor, into final fields that the getters return
 * as they are. Each mode is read by its own mode class, the functions by IldaFunctionData and the
 * two laser maps by readIdMap. An absent mode key leaves that mode null, while an absent laser map
 * leaves an empty map. Callers must therefore null-check the modes but not the maps.
 */
package com.galrolia.config.ilda;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.json.JsonConvertible;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ILDA scanner: its device, its modes (each optional), its functions, and the power and
 * shutter sub-devices of its lasers by laser name.
 */
public class IldaData {

	private final String ildaDeviceName;
	private final FrapModeData frapData;
	private final TirfModeData tirfData;
	private final IlluminationModeData illuminationData;
	private final List<ConstantRoisModeData> roiConstantList;
	private final List<IldaFunctionData> functionDataList;
	private final Map<String, SubDeviceId> laserPowerMap;
	private final Map<String, SubDeviceId> laserShutterMap;

	public IldaData(JSONObject json) throws JSONException {
		// Only the device name is required at this level; getString throws JSONException when it
		// is absent.
		this.ildaDeviceName = json.getString("IldaDeviceName");
		// has() guards each mode, so a missing key gives null, as the sample does for
		// illumination. A present key whose value is not an object still throws.
		this.frapData = json.has("FrapData") ? new FrapModeData(json.getJSONObject("FrapData")) : null;
		this.tirfData = json.has("TirfData") ? new TirfModeData(json.getJSONObject("TirfData")) : null;
		this.illuminationData = json.has("IlluminationData") ? new IlluminationModeData(json.getJSONObject("IlluminationData")) : null;
		this.roiConstantList = JsonConvertible.getList(json.optJSONArray("RoiConstantList"), ConstantRoisModeData::new);
		this.functionDataList = JsonConvertible.getList(json.optJSONArray("FunctionDataList"), IldaFunctionData::new);
		this.laserPowerMap = readIdMap(json.optJSONObject("LaserPowerMap"));
		this.laserShutterMap = readIdMap(json.optJSONObject("LaserShutterMap"));
	}

	/**
	 * Maps laser name to sub-device id. A null object, from an absent key through optJSONObject,
	 * yields an empty map. Each value must itself be an object, or getJSONObject throws.
	 */
	private static Map<String, SubDeviceId> readIdMap(JSONObject json) throws JSONException {
		Map<String, SubDeviceId> map = new HashMap<>();
		if (json != null) {
			for (String key : json.keySet()) {
				map.put(key, ConfigJsonConverter.createSubDeviceId(json.getJSONObject(key)));
			}
		}
		return map;
	}

	public String getIldaDeviceName() {
		return ildaDeviceName;
	}

	public FrapModeData getFrapData() {
		return frapData;
	}

	public TirfModeData getTirfData() {
		return tirfData;
	}

	public IlluminationModeData getIlluminationData() {
		return illuminationData;
	}

	public List<ConstantRoisModeData> getRoiConstantList() {
		return roiConstantList;
	}

	public List<IldaFunctionData> getFunctionDataList() {
		return functionDataList;
	}

	public Map<String, SubDeviceId> getLaserPowerMap() {
		return laserPowerMap;
	}

	public Map<String, SubDeviceId> getLaserShutterMap() {
		return laserShutterMap;
	}
}
