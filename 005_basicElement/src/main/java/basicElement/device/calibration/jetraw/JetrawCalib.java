/*
 * Holds a named Jetraw calibration string and converts it to and from a JSON object with the keys
 * Name and Calib, which the manager uses to store it in its calibration file.
 */
package basicElement.device.calibration.jetraw;

import org.json.JSONException;
import org.json.JSONObject;

public class JetrawCalib {
    private String name;
    private String calib;

    public JetrawCalib(String name, String calib) {
        this.name = name;
        this.calib = calib;
    }

    /**
     * Throws JSONException when either key is missing or does not hold a string.
     */
    public JetrawCalib(JSONObject json) throws JSONException{
        name = json.getString("Name");
        calib = json.getString("Calib");
    }

    public JSONObject toJson() throws JSONException{
        JSONObject json = new JSONObject();
        json.put("Name", name);
        json.put("Calib", calib);
        return json;
    }

    public String getName() {
        return name;
    }

    public String getCalib() {
        return calib;
    }
}
