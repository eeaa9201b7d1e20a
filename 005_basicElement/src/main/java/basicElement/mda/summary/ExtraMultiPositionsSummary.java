/*
 * Describes a list of stage positions used as an extra dimension, adding a stage name to the
 * positions handled by AbstractMultiPositionsSummary. toJson writes the stage name under the Stage
 * key, and update reads it back; the JSON constructor calls update after the base constructor.
 * DisplayType is also written, as PositionDimension. The index type is kept only in memory and
 * starts null.
 */
package basicElement.mda.summary;

import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.api.SubDeviceId;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExtraMultiPositionsSummary extends AbstractMultiPositionsSummary implements ExtraDimensionMonoDeviceSummary {

    private static final String STAGE = "Stage";
    private String stageName;
    private IndexType indexType;

    /**
     * Leaves stageName null, so getDefaultName yields an empty string until update or the full
     * constructor sets it.
     */
    public ExtraMultiPositionsSummary() {

    }

    public ExtraMultiPositionsSummary(JSONObject obj) throws JSONException {
        super(obj);
        update(obj);
    }

    public ExtraMultiPositionsSummary(String name, String stageName, int imageNumber, List<PositionObj> positionsList, boolean isUsed) {
        super(name, imageNumber, positionsList, isUsed);
        this.stageName = stageName;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put(STAGE, stageName);
        json.put("DisplayType", getDisplayType());
        return json;
    }

    @Override
    public void update(JSONObject jsonObject) throws JSONException {
        super.update(jsonObject);
        // getString throws JSONException when Stage is absent, so JSON without that key fails to
        // load here.
        stageName = jsonObject.getString(STAGE);
    }

    @Override
    public ExtraMultiPositionsSummary clone() {
        return (ExtraMultiPositionsSummary) super.clone();
    }

    @Override
    public ExtraDimensionType getDisplayType() {
        return ExtraDimensionType.PositionDimension;
    }

    @Override
    public SubDeviceId getDeviceId() {
        return null;
    }

    @Override
    public String getStageName() {
        return null;
    }

    @Override
    public IndexType getImageIndex() {
        return indexType;
    }

    @Override
    public void setIndexType(IndexType indexType) {
        this.indexType = indexType;
    }

    @Override
    public String getDefaultName() {
        if (this.stageName != null)
            return this.stageName;
        else
            return "";
    }
}
