/*
 * Filter type and radius, typed with FilterDataProcessor's FilterType enum and converted to and
 * from a JSON object.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.dataProcessor.FilterDataProcessor;

import org.json.JSONException;
import org.json.JSONObject;

class FilterParams {
    /**
     * Key names shared by the JSON constructor and toJson, so both read and write the same fields.
     */
    private static final String FILTER_TYPE = "FilterType";
    private static final String FILTER_RADIUS = "FilterRadius";

    private FilterDataProcessor.FilterType type;
    private int radius;

    public FilterParams(FilterDataProcessor.FilterType type, int radius) {
        this.type = type;
        this.radius = radius;
    }

    public FilterParams(JSONObject json) throws JSONException {
        // An unknown filter type name makes valueOf throw IllegalArgumentException, and a missing
        // key throws JSONException.
        type = FilterDataProcessor.FilterType.valueOf(json.getString(FILTER_TYPE));
        radius = json.getInt(FILTER_RADIUS);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(FILTER_TYPE, type);
        json.put(FILTER_RADIUS, radius);
        return json;
    }

    public FilterDataProcessor.FilterType getType() {
        return type;
    }
    public int getRadius() {
        return radius;
    }
}
