package com.galrolia.config.iis.layout;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The joystick of a stage, named as in the "Stages" list.
 */
public class StageLayoutParameterData extends LayoutParameterData {

	private final String stageName;

	public StageLayoutParameterData(JSONObject json) throws JSONException {
		// StageName is required and must match a name in the Stages list.
		this.stageName = json.getString("StageName");
	}

	public String getStageName() {
		return stageName;
	}
}
