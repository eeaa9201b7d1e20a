package basicElement.mda.summary.xyDimension;

import basicElement.device.AllDevices;
import basicElement.focusMap.InvDistInterpolator;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.utils.json.JsonConvertible;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a list of focus map related to a channel configuration
 */
public class FocusMapGroup implements JsonConvertible {
    /**
     * Keys are channel presets filtered to the focus map discriminant devices, so channels
     * differing only in other devices share one map.
     */
    private Map<PresetChannel, FocusMap> focusMapPerChannel = new HashMap<>();

    public FocusMapGroup() {
    }

    public FocusMapGroup(FocusMapGroup focusMapGroup) {
        for (Map.Entry<PresetChannel, FocusMap> entry : focusMapGroup.focusMapPerChannel.entrySet()) {
            focusMapPerChannel.put(new PresetChannel(entry.getKey()), new FocusMap(entry.getValue()));
        }
    }

    public FocusMapGroup(JSONObject json) throws JSONException {
        this.focusMapPerChannel = JsonConvertible.getMap(json.getJSONArray("FocusMaps"),
                jsonObj -> new PresetChannel(jsonObj),
                jsonObj -> new FocusMap(jsonObj));
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        json.put("FocusMaps", JsonConvertible.toJsonArray(focusMapPerChannel, key -> key.toJson(), value -> value.toJson()));

        return json;
    }

    public FocusMap getFocusMap() {
        return getFocusMap(getCurrentChannelKey());
    }

    public FocusMap getFocusMap(PresetChannel channel) {
        // A missing channel gets an empty inverse-distance map of power 2 and that map is stored,
        // so this getter also changes what hasFocusMap reports afterwards.
        return focusMapPerChannel.computeIfAbsent(channel, k ->
                new FocusMap(new InvDistInterpolator(2), Collections.emptyList()));
    }

    /**
     * Returns the key in {@link #focusMapPerChannel} for the current channel,
     * filtered on the focus map discriminant devices.
     */
    public static PresetChannel getCurrentChannelKey() {
        // The key depends on the current device state, so the same call may return different maps
        // over time.
        return PresetChannel.createFilteredPreset("", false, AllDevices.getFocusMapDiscriminantDevices());
    }

    /**
     * Returns the key in {@link #focusMapPerChannel} built from the given preset channel,
     * filtered on the focus map discriminant devices.
     */
    public static PresetChannel getCurrentChannelKey(PresetChannel chan) {
        return PresetChannel.createFilteredPreset("", false, AllDevices.getFocusMapDiscriminantDevices(), chan);
    }

    /**
     * Returns a read-only view of the currently-defined focus maps.
     */
    public Map<PresetChannel, FocusMap> getAllFocusMaps() {
        return Collections.unmodifiableMap(focusMapPerChannel);
    }

    /**
     * Returns whether a focus map for the current channel exists.
     */
    public boolean hasFocusMap() {
        PresetChannel key = getCurrentChannelKey();
        // Unlike getFocusMap, this never creates an entry.
        return focusMapPerChannel.containsKey(key);
    }

    /**
     * Sets a new focus map for the current channel configuration.
     */
    public void setFocusMap(FocusMap focusMap) {
        PresetChannel key = getCurrentChannelKey();
        setFocusMap(key, focusMap);
    }

    /**
     * Sets a new focus map for the specified channel configuration.
     *
     * @return previous focus map associated with the channel
     */
    public FocusMap setFocusMap(PresetChannel channel, FocusMap focusMap) {
        // Passing null stores a null map, which getFocusMap then returns as is instead of creating
        // a default.
        return focusMapPerChannel.put(channel, focusMap);
    }
}
