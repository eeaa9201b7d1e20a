/*
 * Holds one fast FLIM calibration value, the initial delay, and converts it to and from a JSON
 * object under the key InitialDelay.
 */
package basicElement.device.calibration.fastflim;

import org.json.JSONException;
import org.json.JSONObject;

public class FlimCalibration {

	private int initialDelay;

	public FlimCalibration(int initialDelay) {
		this.initialDelay = initialDelay;
	}

	/**
	 * getInt throws JSONException when InitialDelay is absent or not numeric, so a bad stored
	 * entry fails parsing.
	 */
	public FlimCalibration(JSONObject jo) throws JSONException {
		initialDelay = jo.getInt("InitialDelay");
	}

	public int getInitialDelay() {
		return initialDelay;
	}

	public JSONObject toJson() throws JSONException {
		JSONObject jo = new JSONObject();
		jo.put("InitialDelay", initialDelay);
		return jo;
	}

}
