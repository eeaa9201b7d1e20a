/*
 * Immutable pair of nullable minimum and maximum thresholds, where null means the bound is not
 * set. Both JSON directions keep that: toJson omits a null key, and the JSON constructor reads a
 * missing key back as null.
 */
package view.postAcquisition.dataProcessor;

import org.json.JSONException;
import org.json.JSONObject;

public class FlimThresholdMinMax {
    private static final String THRESHOLD_MAX = "ThresholdMax";
    private static final String THRESHOLD_MIN = "ThresholdMin";
    private final Integer thresholdMin;
    private final Integer thresholdMax;

    public FlimThresholdMinMax(Integer thresholdMin, Integer thresholdMax) {
        this.thresholdMin = thresholdMin;
        this.thresholdMax = thresholdMax;
    }

    public FlimThresholdMinMax(JSONObject json) throws JSONException {
        if (json.has(THRESHOLD_MIN)) {
            // getInt throws JSONException if the key holds a value that is not a number.
            this.thresholdMin = json.getInt(THRESHOLD_MIN);
        } else {
            this.thresholdMin = null;
        }
        if (json.has(THRESHOLD_MAX)) {
            this.thresholdMax = json.getInt(THRESHOLD_MAX);
        } else {
            this.thresholdMax = null;
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // org.json removes the key when the value is null, so an unset bound produces no entry.
        json.put(THRESHOLD_MIN, thresholdMin);
        json.put(THRESHOLD_MAX, thresholdMax);
        return json;
    }

    public Integer getThresholdMin() {
        return thresholdMin;
    }

    public Integer getThresholdMax() {
        return thresholdMax;
    }
}
