/*
 * Holds named numeric calibration parameters and turns them to and from a flat JSON object of
 * number values.
 */
package basicElement.device.calibration;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class CalibrationStaticParameters {
	
	private Map<String, Double> staticParameterMap = new HashMap<>();
	
	public CalibrationStaticParameters() {
		
	}
	
	public CalibrationStaticParameters(JSONObject json) {
		Iterator<String> keys = json.keys();
		
		while(keys.hasNext()) {
			String key = keys.next();
			// getDouble throws a JSONException when a value is not numeric.
			double value = json.getDouble(key);
			staticParameterMap.put(key, value);
		}
	}
	
	public void clearStaticParameter() {
		this.staticParameterMap.clear();
	}
	
	public void setStaticParameter(String key, Double value) {
		this.staticParameterMap.put(key, value);
	}
	
	public Map<String, Double> getStaticParameters() {
		// Returns the live map, so changes made through it are saved by toJson.
		return this.staticParameterMap;
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		
		for(String key : staticParameterMap.keySet()) {
			json.put(key, staticParameterMap.get(key));
		}
		
		return json;
	}
	
}
