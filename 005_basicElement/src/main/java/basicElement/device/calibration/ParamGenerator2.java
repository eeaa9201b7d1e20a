/*
 * Holds one calibration as a name plus a map from target id to the function computing it, and
 * converts it to and from a JSON object with a TargetAndFunctions array of Target and Function
 * entries.
 */
package basicElement.device.calibration;

import basicElement.receipe.paramGenerator.DeviceDependencyFunction;
import basicElement.receipe.paramGenerator.DeviceDependencyFunctionVisitor;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.config.iis.param.DeviceDependencyParameters;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParamGenerator2 {

    final private String name;

    private Map<SubDeviceId, DeviceDependencyFunction> elems = new HashMap<>();

    public ParamGenerator2(final String name) {
        this.name = name;
    }

    /**
     * Returns the live map, so callers see and share later changes.
     */
    public Map<SubDeviceId, DeviceDependencyFunction> getElems() {
        return elems;
    }

    public ParamGenerator2(DeviceDependencyParameters parameters, JSONObject json) throws JSONException {
        JSONArray targetFctArray = json.getJSONArray("TargetAndFunctions");

        for(int i=0; i<targetFctArray.length(); i++) {
            JSONObject targetAndFct = targetFctArray.getJSONObject(i);
            SubDeviceId target = ConfigJsonConverter.createSubDeviceId(targetAndFct.getJSONObject("Target"));
            // Entries whose target is not among the configured targets are dropped silently.
            if(parameters.getTargets().contains(target)) {
                elems.put(target, parameters.visit(new DeviceDependencyFunctionVisitor(targetAndFct.getJSONObject("Function"))));
            }
        }
        // A missing Name gives an empty name.
        name = json.optString("Name", "");
    }

    /**
     * Writes the same layout the JSON constructor reads; entry order follows the map's iteration.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray targetFctArray = new JSONArray();
        for(Entry<SubDeviceId, DeviceDependencyFunction> entry : elems.entrySet()) {
            JSONObject targetAndFct = new JSONObject();
            targetAndFct.put("Target", ConfigJsonConverter.toJson(entry.getKey()));
            targetAndFct.put("Function", entry.getValue().toJson());
            targetFctArray.put(targetAndFct);
        }
        json.put("TargetAndFunctions", targetFctArray);
        json.put("Name", getName());
        return json;
    }

    public String getName() {
        return name;
    }
}
