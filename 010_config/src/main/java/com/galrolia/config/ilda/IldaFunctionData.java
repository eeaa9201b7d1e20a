package com.galrolia.config.ilda;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A scanner function (AddRoi, RectangleFull, FrapHere ...): the sub-device that runs it and the
 * tag of each of its parameters ("ParamMap": {"roiIndex": 1, ...}).
 */
public class IldaFunctionData {

	private final String name;
	private final SubDeviceId id;
	private final Map<String, Integer> paramMap = new HashMap<>();

	public IldaFunctionData(JSONObject json) throws JSONException {
		this.name = json.getString("Name");
		this.id = ConfigJsonConverter.createSubDeviceId(json.getJSONObject("Id"));
		// Optional: absent gives an empty map. A value that cannot be read as a number throws
		// JSONException, e.g. {"roiIndex": 2, "manipRoiIndex": 1} reads as two integers.
		JSONObject params = json.optJSONObject("ParamMap");
		if (params != null) {
			for (String param : params.keySet()) {
				paramMap.put(param, params.getInt(param));
			}
		}
	}

	public String getName() {
		return name;
	}

	public SubDeviceId getId() {
		return id;
	}

	public Map<String, Integer> getParamMap() {
		return paramMap;
	}
}
