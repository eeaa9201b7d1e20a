/*
 * Records one focus-lock calibration sample, a z position paired with a single point, serialized
 * as a JSON object with the keys Point and Z.
 */
package basicElement.device.calibration.merfish;

import com.galrolia.utils.math.PointDouble;

import org.json.JSONException;
import org.json.JSONObject;

public class MerfishCalibElem {
    private final PointDouble point;
    private final double z;

    public MerfishCalibElem(double z, PointDouble pointLeft, PointDouble pointRight) {
        this.z = z;
        this.point = pointLeft;
    }

    public MerfishCalibElem(JSONObject json) throws JSONException {
        // The point is rebuilt from the nested Point object through PointDouble's JSON
        // constructor, which mirrors the point.toJson call in toJson; a missing key throws
        // JSONException.
        point = new PointDouble(json.getJSONObject("Point"));
        z = json.getDouble("Z");
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Point", point.toJson());
        json.put("Z", z);
        return json;
    }

    public double getZ() {
        return z;
    }

    public PointDouble getPoint() {
        return point;
    }
}
