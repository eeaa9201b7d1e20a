/*
 * Holds the APD and spectrometer camera names and converts them to and from a JSON object under
 * two fixed keys.
 */
package view.postAcquisition.dataProcessor;

import org.json.JSONObject;

class ConfocalSpectroProcessorParams {
	
	private String apdCamera;
	
	private String spectroCamera;

	public ConfocalSpectroProcessorParams(String apdCamera, String spectroCamera) {
		this.apdCamera = apdCamera;
		this.spectroCamera = spectroCamera;
	}
	
	public ConfocalSpectroProcessorParams(JSONObject json) {
		// In org.json, optString does not return null for a missing key, and put with a null value
		// leaves the key out, so a name saved as null does not read back as null.
		this.apdCamera = json.optString("ApdCamera");
		this.spectroCamera = json.optString("SpectroCamera");
	}

	public String getApdCamera() {
		return apdCamera;
	}

	public String getSpectroCamera() {
		return spectroCamera;
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("ApdCamera", apdCamera);
			json.put("SpectroCamera", spectroCamera);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
}
