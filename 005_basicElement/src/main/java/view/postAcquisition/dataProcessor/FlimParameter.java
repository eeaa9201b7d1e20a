/*
 * Holds FLIM thresholds: a global minimum and maximum inherited from FlimThresholdMinMax, plus a
 * map of per-channel overrides and a flag that switches them on. The channel-aware getters resolve
 * a value as override, then global, then default, so callers always get a non-null number. JSON
 * conversion extends the parent's object with the per-channel array and the flag.
 */
package view.postAcquisition.dataProcessor;

import com.galrolia.utils.json.JsonConvertible;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlimParameter extends FlimThresholdMinMax {
    private static final String THRESHOLD_PER_CHANNEL_USED = "ThresholdPerChannelUsed";
    private static final String THRESHOLD_PER_CHANNEL = "ThresholdPerChannel";

    final static int THRESHOLD_MIN_DEFAULT = 3000;
    /**
     * Equals 65535, the largest unsigned 16-bit value.
     */
    final static int THRESHOLD_MAX_DEFAULT = (1 << 16) - 1;

    private boolean thresholdPerChannelUsed;
    private Map<String, FlimThresholdMinMax> thresholdPerChannel;

    public FlimParameter(Integer thresholdMin, Integer thresholdMax, boolean thresholdPerChannelUsed,
            Map<String, FlimThresholdMinMax> thresholdPerChannel) {
        super(thresholdMin, thresholdMax);
        this.thresholdPerChannelUsed = thresholdPerChannelUsed;
        this.thresholdPerChannel = thresholdPerChannel;
    }

    public FlimParameter(JSONObject json) throws JSONException {
        super(json);
        // optBoolean yields false when the key is absent, so JSON without the flag keeps the
        // per-channel overrides off.
        this.thresholdPerChannelUsed = json.optBoolean(THRESHOLD_PER_CHANNEL_USED);
        // Each channel entry is rebuilt with this class's JSON constructor, so the map values are
        // FlimParameter objects whose inherited fields carry that channel's thresholds.
        this.thresholdPerChannel = JsonConvertible.getMap(json.optJSONArray(THRESHOLD_PER_CHANNEL),
                JSONObject::getString, FlimParameter::new);
    }

    /**
     * The flag stays false, so a default instance reports 3000 and 65535 for every channel.
     */
    public FlimParameter() {
        super(THRESHOLD_MIN_DEFAULT, THRESHOLD_MAX_DEFAULT);
        this.thresholdPerChannel = new HashMap<>();
    }

    @SuppressWarnings("boxing")
    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();

        json.put(THRESHOLD_PER_CHANNEL, JsonConvertible.toJsonArray(this.thresholdPerChannel, key -> key,
                FlimThresholdMinMax::toJson));
        json.put(THRESHOLD_PER_CHANNEL_USED, thresholdPerChannelUsed);

        return json;
    }

    @SuppressWarnings("boxing")
    public Integer getThresholdMin(String channel) {
        // Example: global min 1000, override for "A" of 2000, flag on: "A" gives 2000 and "B"
        // gives 1000; with the flag off both give 1000. An override whose own min is null gives
        // 3000, not the global value.
        FlimThresholdMinMax threshold = thresholdPerChannel.get(channel);
        Integer thresholdMin = super.getThresholdMin();
        if (threshold != null && this.thresholdPerChannelUsed) {
            thresholdMin = threshold.getThresholdMin();
        }
        if (thresholdMin != null) {
            return thresholdMin;
        }
        return THRESHOLD_MIN_DEFAULT;
    }

    @SuppressWarnings("boxing")
    public Integer getThresholdMax(String channel) {
        FlimThresholdMinMax threshold = thresholdPerChannel.get(channel);
        Integer thresholdMax = super.getThresholdMax();
        if (threshold != null && this.thresholdPerChannelUsed) {
            thresholdMax = threshold.getThresholdMax();
        }
        if (thresholdMax != null) {
            return thresholdMax;
        }
        return THRESHOLD_MAX_DEFAULT;
    }

    public Map<String, FlimThresholdMinMax> getThresholdPerChannel() {
        return thresholdPerChannel;
    }

    public boolean isThresholdPerChannelUsed() {
        return thresholdPerChannelUsed;
    }
}
