/*
 * Immutable pair of excitation and emission integers that converts to and from JSON under the keys
 * Excitation and Emission, so toJson output can be read back by the JSON constructor.
 */
package test.configGenerator.device.data;

import org.json.JSONException;
import org.json.JSONObject;

public class SampleWavelength {

	public final int excitation;
	public final int emission;

	public SampleWavelength(int excitation, int emission) {
		this.excitation = excitation;
		this.emission = emission;
	}

	public SampleWavelength(JSONObject json) throws JSONException {
		this.excitation = json.getInt("Excitation");
		this.emission = json.getInt("Emission");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		json.put("Excitation", excitation);
		json.put("Emission", emission);
		return json;
	}
	
}
