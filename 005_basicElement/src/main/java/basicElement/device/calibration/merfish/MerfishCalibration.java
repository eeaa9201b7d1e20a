/*
 * Groups a focus-lock calibration: a list of ROIs, a list of z and point samples, and a best-point
 * value. The whole set converts to and from JSON under the keys Rois, FocusLockImage and
 * BestPoint.
 */
package basicElement.device.calibration.merfish;

import basicElement.roi.RoiData;

import com.galrolia.utils.json.JsonConvertible;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MerfishCalibration{
    private List<RoiData> rois;
    /**
     * Both constructors replace this initial empty list, so its content always comes from the
     * caller or from the JSON array.
     */
    private List<MerfishCalibElem> elems = new ArrayList<>();
    private double bestPoint;

    public MerfishCalibration(double bestPoint, List<RoiData> roi, List<MerfishCalibElem> elems) {
        this.bestPoint = bestPoint;
        this.rois = roi;
        this.elems = elems;
    }

    public MerfishCalibration(JSONObject jsonObject) throws JSONException {
        // Each Rois element becomes a RoiData through importRoi, and each FocusLockImage element
        // becomes a MerfishCalibElem through its JSON constructor. A missing array or BestPoint
        // key throws JSONException.
        rois = JsonConvertible.getList(jsonObject.getJSONArray("Rois"), RoiData::importRoi);
        elems = JsonConvertible.getList(jsonObject.getJSONArray("FocusLockImage"), MerfishCalibElem::new);
        bestPoint = jsonObject.getDouble("BestPoint");
    }

    /**
     * Writes the same three keys the JSON constructor reads, so the output can be parsed back by
     * that constructor.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("Rois", JsonConvertible.toJsonArray(rois, RoiData::toJson));
        json.put("FocusLockImage", JsonConvertible.toJsonArray(elems, MerfishCalibElem::toJson));
        json.put("BestPoint", bestPoint);
        return json;
    }

    public double getBestPoint() {
        return bestPoint;
    }

    public List<RoiData> getRois() {
        return rois;
    }
}
