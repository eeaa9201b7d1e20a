/*
 * Holds an optional minimum and maximum preset channel and converts them to and from JSON under
 * the PresetMin and PresetMax keys. The no-arg constructor and absent JSON keys leave a preset
 * null, and toJson leaves null presets out, so a round trip keeps which presets were set.
 */
package basicElement.receipe.paramGenerator;

import basicElement.mda.summary.PresetChannel;

import org.json.JSONException;
import org.json.JSONObject;

public final class PresetChannelMinMax {

    private static final String PRESET_MIN = "PresetMin";
    private static final String PRESET_MAX = "PresetMax";

    private PresetChannel presetMin;
    private PresetChannel presetMax;

    public PresetChannelMinMax() {
    }

    public PresetChannelMinMax(PresetChannel presetMin, PresetChannel presetMax) {
        this.presetMin = presetMin;
        this.presetMax = presetMax;
    }

    public PresetChannelMinMax(JSONObject json) throws JSONException {
        // has checks only that the key exists; a key whose value is not a JSON object makes
        // getJSONObject throw JSONException.
        if (json.has(PRESET_MIN)) {
            this.presetMin = new PresetChannel(json.getJSONObject(PRESET_MIN));
        }
        if (json.has(PRESET_MAX)) {
            this.presetMax = new PresetChannel(json.getJSONObject(PRESET_MAX));
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // A preset that is not set is left out, matching reading, which accepts absent keys.
        if (presetMin != null) {
            json.put(PRESET_MIN, presetMin.toJson());
        }
        if (presetMax != null) {
            json.put(PRESET_MAX, presetMax.toJson());
        }
        return json;
    }

    public PresetChannel getPresetMin() {
        return this.presetMin;
    }

    public void setPresetMin(PresetChannel presetMin) {
        this.presetMin = presetMin;
    }

    public PresetChannel getPresetMax() {
        return this.presetMax;
    }

    public void setPresetMax(PresetChannel presetMax) {
        this.presetMax = presetMax;
    }

}
