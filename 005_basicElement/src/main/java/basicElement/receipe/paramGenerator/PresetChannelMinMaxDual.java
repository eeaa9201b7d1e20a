/*
 * Holds four optional preset channels named by min/max combinations and converts them to and from
 * JSON, one nested object per key. Each field is read only when its key is present and written
 * only when it is non-null, so an absent key and a null field correspond in both directions. The
 * setters replace a field without checks; setting null drops that key from the next toJson.
 */
package basicElement.receipe.paramGenerator;

import basicElement.mda.summary.PresetChannel;

import org.json.JSONException;
import org.json.JSONObject;

public final class PresetChannelMinMaxDual {

    private static final String PRESET_MIN_MIN = "PresetMinMin";
    private static final String PRESET_MIN_MAX = "PresetMinMax";
    private static final String PRESET_MAX_MIN = "PresetMaxMin";
    private static final String PRESET_MAX_MAX = "PresetMaxMax";

    private PresetChannel presetMinMin;
    private PresetChannel presetMaxMin;
    private PresetChannel presetMinMax;
    private PresetChannel presetMaxMax;

    /**
     * Leaves all four presets null; without setter calls, toJson produces an empty object.
     */
    public PresetChannelMinMaxDual() {
    }

    /**
     * The parameters follow the field order minMin, maxMin, minMax, maxMax rather than the order
     * of the key constants, so callers must pass the min-max preset third and the max-min preset
     * second.
     */
    public PresetChannelMinMaxDual(PresetChannel presetMinMin, PresetChannel presetMaxMin, PresetChannel presetMinMax, PresetChannel presetMaxMax) {
        this.presetMinMin = presetMinMin;
        this.presetMaxMin = presetMaxMin;
        this.presetMinMax = presetMinMax;
        this.presetMaxMax = presetMaxMax;
    }

    public PresetChannelMinMaxDual(JSONObject json) throws JSONException {
        // Each key is optional; a key whose value is not a JSON object makes getJSONObject throw
        // JSONException, which ends construction.
        if (json.has(PRESET_MIN_MIN)) {
            this.presetMinMin = new PresetChannel(json.getJSONObject(PRESET_MIN_MIN));
        }
        if (json.has(PRESET_MAX_MIN)) {
            this.presetMaxMin = new PresetChannel(json.getJSONObject(PRESET_MAX_MIN));
        }
        if (json.has(PRESET_MIN_MAX)) {
            this.presetMinMax = new PresetChannel(json.getJSONObject(PRESET_MIN_MAX));
        }
        if (json.has(PRESET_MAX_MAX)) {
            this.presetMaxMax = new PresetChannel(json.getJSONObject(PRESET_MAX_MAX));
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Null presets are left out, matching the JSON constructor which tolerates missing keys.
        if (presetMinMin != null) {
            json.put(PRESET_MIN_MIN, presetMinMin.toJson());
        }
        if (presetMaxMin != null) {
            json.put(PRESET_MAX_MIN, presetMaxMin.toJson());
        }
        if (presetMinMax != null) {
            json.put(PRESET_MIN_MAX, presetMinMax.toJson());
        }
        if (presetMaxMax != null) {
            json.put(PRESET_MAX_MAX, presetMaxMax.toJson());
        }
        return json;
    }

    public PresetChannel getPresetMinMin() {
        return presetMinMin;
    }

    public void setPresetMinMin(PresetChannel presetMinMin) {
        this.presetMinMin = presetMinMin;
    }

    public PresetChannel getPresetMaxMin() {
        return presetMaxMin;
    }

    public void setPresetMaxMin(PresetChannel presetMaxMin) {
        this.presetMaxMin = presetMaxMin;
    }

    public PresetChannel getPresetMinMax() {
        return presetMinMax;
    }

    public void setPresetMinMax(PresetChannel presetMinMax) {
        this.presetMinMax = presetMinMax;
    }

    public PresetChannel getPresetMaxMax() {
        return presetMaxMax;
    }

    public void setPresetMaxMax(PresetChannel presetMaxMax) {
        this.presetMaxMax = presetMaxMax;
    }

}
