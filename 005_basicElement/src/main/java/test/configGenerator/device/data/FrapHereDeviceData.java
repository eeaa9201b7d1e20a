/*
 * Deprecated device-data type whose name-based constructor labels the device "FrapHere" for both
 * its displayed name and its sub-device id. The static helper parseFrapJoystickStep turns an
 * optional joystick-step array from global interface JSON into points.
 */
package test.configGenerator.device.data;

import com.galrolia.config.iis.display.DisplayType;
import com.galrolia.config.iis.display.data.DeviceData;
import com.galrolia.config.iis.display.data.DeviceDataVisitor;
import com.galrolia.utils.math.PointDouble;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class FrapHereDeviceData extends DeviceData {

	// default values
	public static final boolean SHOW_VALUE_FIELDS_DEFAULT = false;
	public static final boolean SHOW_MAP_FIELD_DEFAULT = true;
	public static final boolean USE_MULTI_JOYSTICK_DEFAULT = true;

	/**
	 * interfaceGlobalJson is not read here; only interfaceJson reaches the superclass.
	 */
	public FrapHereDeviceData(JSONObject interfaceGlobalJson, JSONObject interfaceJson) throws JSONException {
		super(interfaceJson);
	}

	/**
	 * Returns null when the key is absent, otherwise an array sized to the JSON array, e.g. [2,
	 * {"x":1,"y":3}] gives (2,2) and (1,3); an element that is neither a Number nor a JSONObject
	 * leaves its slot null.
	 */
	static PointDouble[] parseFrapJoystickStep(JSONObject interfaceGlobalJson) throws JSONException {
		PointDouble[] steps = null;
		if(interfaceGlobalJson.has("FrapJoystickStep")) {
			JSONArray array = interfaceGlobalJson.getJSONArray("FrapJoystickStep");
			int nbArrow = array.length();
			steps = new PointDouble[nbArrow];
			for(int i = 0; i < nbArrow; i++) {
				Object object = array.get(i);
				// a plain number is used for both axes
				if(object instanceof Number) {
					steps[i] = new PointDouble(((Number)object).doubleValue(), ((Number)object).doubleValue());
				} else if(object instanceof JSONObject){
					steps[i] = new PointDouble( ((JSONObject)object).getDouble("x"),  ((JSONObject)object).getDouble("y") );
				}
			}
		}
		return steps;
	}

	/**
	 * Built without JSON, with the fixed label as second part of the sub-device id.
	 */
	public FrapHereDeviceData(String deviceName) {
		setDisplayedName("FrapHere");
		setSubDeviceId(deviceName, "FrapHere");
	}

	public DisplayType getType() {
		return null;
	}

	@Override
	public <T> T visit(DeviceDataVisitor<T> visitor) {
		return null;
	}


}
