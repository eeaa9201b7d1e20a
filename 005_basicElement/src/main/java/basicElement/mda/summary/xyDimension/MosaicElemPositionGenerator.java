package basicElement.mda.summary.xyDimension;

import basicElement.roi.RoiData;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Based on the definition of a mosaic's information of RectangleMosaicElem2, generate the positions of the mosaic
 * as a PositionObj[][] array
 */
public abstract class MosaicElemPositionGenerator {
    private static final String JSON_KEY_TYPE = "Type";

    public enum MosaicPositionGeneratorType {
        CONTROL_POINTS, FIXED_TILE_NUMBER
    }

    public abstract PositionObj[][] generate(RectangleMosaicElem2 mosaic);

    public abstract MosaicDefMode getType();

    public JSONObject toJson() {
        final JSONObject json = new JSONObject();
        json.put(JSON_KEY_TYPE, getType());
        return json;
    }

    /**
     * The legacy names EDGES and CENTER map to current modes. Any other string goes through
     * valueOf and throws if unknown. A missing Type gives an empty string, and valueOf then
     * throws.
     */
    public static MosaicElemPositionGenerator create(JSONObject json) {
        final String typeStr = json.optString(JSON_KEY_TYPE);
        MosaicDefMode mode = null;
        if (typeStr != null) {
            switch (typeStr) {
                case "EDGES":
                    mode = MosaicDefMode.CONTROL_EDGES;
                    break;
                case "CENTER":
                    mode = MosaicDefMode.CENTER_RECTANGLE;
                    break;
                default:
                    mode = MosaicDefMode.valueOf(typeStr);
                    break;
            }
            // A mode with no generator here, or no Type at all, yields null, so callers must check
            // the result.
            switch (mode) {
                case CENTER_RECTANGLE:
                    return new MosaicElemPositionGeneratorFixedRectangle(json);
                case CENTER_CIRCLE:
                    return new MosaicElemPositionGeneratorFixedCircle(json);
                case CONTROL_RECTANGLE:
                    return new MosaicElemPositionGeneratorControlRectangle(json);
                case CONTROL_EDGES:
                    return new MosaicElemPositionGeneratorControlEdge(json);
                case PREVIEW:
                    return new MosaicElemPositionGeneratorControlRoi(json);
                default:
                    return null;
            }
        }
        return null;
    }

    /**
     * If a generator supports splitting per roi, must return the Mosaics to be used during mosaic position generation
     * @param mosaic a mosaic
     * @return the list of Mosaic to be used to generate position if this mosaic declares positions per Roi, the given parameter instance otherwise
     */
    protected List<RectangleMosaicElem2> splitPerRoi(RectangleMosaicElem2 mosaic) {
        return List.of(mosaic);
    }

    /**
     * @return list of control points used to compute position for a given mosaic
     */
    public Collection<PositionObj> getControlPoints() {
        return Collections.emptyList();
    }

    /**
     * By default no ROI filtering applies, and an empty immutable list is returned.
     */
    public List<RoiData> getRoiPositionFilters(RectangleMosaicElem2 mosaic) {
        return Collections.emptyList();
    }
}
