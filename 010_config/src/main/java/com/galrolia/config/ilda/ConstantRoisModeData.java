package com.galrolia.config.ilda;

import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A mode scanning ROIs fixed by the configuration, each on a camera.
 */
public class ConstantRoisModeData extends IldaModeData {

	private final List<RoiNameCameraData> roiNameCameraList;

	public ConstantRoisModeData(JSONObject json) throws JSONException {
		super(json);
		// "RoiNameCameraList" is required. Each entry is read by RoiNameCameraData, whose errors
		// surface here; order follows the file.
		this.roiNameCameraList = JsonConvertible.getList(json.getJSONArray("RoiNameCameraList"), RoiNameCameraData::new);
	}

	public List<RoiNameCameraData> getRoiNameCameraList() {
		return roiNameCameraList;
	}
}
