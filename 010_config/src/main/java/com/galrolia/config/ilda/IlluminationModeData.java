package com.galrolia.config.ilda;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Illumination mode: the scanner lights the whole field while it is active.
 */
public class IlluminationModeData extends IldaModeData {

	/**
	 * Only the common mode keys; nothing else is read.
	 */
	public IlluminationModeData(JSONObject json) throws JSONException {
		super(json);
	}
}
