/*
 * Describes a time dimension used as an extra dimension. It reuses the time settings and JSON
 * handling of AbstractTimeSummary and reports itself as TimeDimension. Its display settings carry
 * no device and an empty list, and the index type is kept only in memory.
 */
package basicElement.mda.summary;

import basicElement.displaySettings.ExtraDimensionSettings;
import basicElement.mda.postAcquisition.IndexType;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles a time dimension used as an extra dimension, without any position.
 */
public class ExtraDimensionTimeSummary extends AbstractTimeSummary implements ExtraDimensionSummary {

    private IndexType indexType;

    public ExtraDimensionTimeSummary(JSONObject json) throws JSONException {
        super(json);
    }

    public ExtraDimensionTimeSummary(String name, int imageNumber, int index, long timeInterval, boolean isUsed, boolean burstMode) {
        super(name, imageNumber, index, timeInterval, isUsed, burstMode);
    }

    @Override
    public ExtraDimensionType getDisplayType() {
        return ExtraDimensionType.TimeDimension;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        // DisplayType is added on top of the base JSON; the JSON constructor of this class only
        // passes the object to the base class and does not read it back.
        json.put("DisplayType", getDisplayType());
        return json;
    }
    @Override
    public IndexType getImageIndex() {
        // Stays null until setIndexType is called, because neither constructor sets it.
        return indexType;
    }

    @Override
    public void setIndexType(IndexType indexType) {
        this.indexType = indexType;
    }

    @Override
    public String getIJName() {
        return "";
    }

    @Override
    public String getDefaultName() {
        return I18N.get(823);
    }

    @Override
    public ExtraDimensionSettings getExtraDimensionSettings() {
        return new ExtraDimensionSettings(null, Collections.emptyList(), getDisplayType(), getName());
    }
}
