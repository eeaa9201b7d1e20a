/*
 * Holds one dimension type and an index along it, read from and written to a JSON object with the
 * keys Type and Index.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.IndexType;

import org.json.JSONException;
import org.json.JSONObject;

public class DimensionAndIndex {
    private IndexType type;
    private int index;

    public DimensionAndIndex(JSONObject json) throws JSONException {
        // An unknown type name makes valueOf throw IllegalArgumentException, and a missing key
        // throws JSONException.
        type = IndexType.valueOf(json.getString("Type"));
        // The index is zero-based; the editor in DimensionFilterProcessorGenerator shows it plus
        // one.
        index = json.getInt("Index");
    }

    public DimensionAndIndex(IndexType type, int index) {
        this.type = type;
        this.index = index;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Type", type);
        json.put("Index", index);
        return json;
    }

    public int getIndex() {
        return index;
    }
    public IndexType getType() {
        return type;
    }
}
