/*
 * Holds an ordered list of stage positions for an XY dimension, written as a JSON array under
 * "Values" and rebuilt from that array in update. clone deep-copies each PositionObj so the copy's
 * list can be changed on its own. filter keeps only the positions at the given indices, in the
 * given order. Before command generation, inactive positions are dropped. Before acquisition, a
 * dimension that is unused while the mosaic is also unused becomes one virtual position read from
 * the current axis.
 */
package basicElement.mda.summary;

import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.mda.summary.xyDimension.PositionObj;

import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.utils.fx.i18n.I18N;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractMultiPositionsSummary extends XYDimensionSummary {

    /**
     * The list order is the image order that filter indices refer to.
     */
    private List<PositionObj> positions = new ArrayList<>();

    public static final String NAME = I18N.get(584);

    public AbstractMultiPositionsSummary() {
    }

    public AbstractMultiPositionsSummary(JSONObject obj) throws JSONException {
        update(obj);
    }

    public AbstractMultiPositionsSummary(String name, int index, List<PositionObj> stages, boolean isUsed) {
        super(name, index, isUsed);
        setIndex(index);
        // Adds the given elements to this summary's own list instead of keeping the caller's list.
        this.positions.addAll(stages);
    }

    @Override
    public JSONObject toJson() throws JSONException {
        var json = super.toJson();
        var stagesJson = new JSONArray();
        for (var point : positions) {
            stagesJson.put(point.toJson());
        }
        json.put("Values", stagesJson);
        return json;
    }

    @Override
    public String getDefaultName() {
        return NAME;
    }

    @Override
    public void update(JSONObject jsonObject) throws JSONException {
        super.update(jsonObject);
        // Cleared first so update replaces the positions rather than appending; a missing "Values"
        // array throws JSONException.
        positions.clear();
        var values = jsonObject.getJSONArray("Values");
        for (int i = 0; i < values.length(); i++) {
            var point = values.getJSONObject(i);
            positions.add(new PositionObj(point));
        }
    }

    @Override
    public void reset() {
        super.reset();
        positions.clear();
    }

    @Override
    public AbstractMultiPositionsSummary clone() {
    	// super.clone would leave both objects sharing one list, so the list and each position are
    	// replaced with copies.
    	AbstractMultiPositionsSummary posDim = (AbstractMultiPositionsSummary) super.clone();
        posDim.positions = new ArrayList<>();
        for (var pos : positions) {
            posDim.positions.add(pos.clone());
        }
        return posDim;
    }

    @Override
    public void filter(Iterable<Integer> iterator) {
        super.filter(iterator);
        // Indices may repeat or be reordered, and each must be within the current list size.
        List<PositionObj> newPositions = new ArrayList<>();
        for (int i : iterator) {
            newPositions.add(positions.get(i));
        }
        positions = newPositions;
    }

    @Override
    public List<PositionObj> getPositions() {
        // Returns the live list, so callers' changes affect this summary.
        return positions;
    }

    @Override
    public void toCommandGenerationForm() {
        super.toCommandGenerationForm();
        positions.removeIf(p -> !p.isActive());
    }

    @Override
    public void toAcquisitionForm() {
        super.toAcquisitionForm();
        // Also marks the dimension virtual and used, with index -1.
        if (!isUsed() && !getMdaSummary().getMosaic().isUsed()) {
            positions.clear();
            positions.add(DeviceUtils.updateAndCreatePositionObj(getAxis()));
            setIndex(-1);
            setUsed(true);
            setVirtual(true);
        }
    }

    @Override
    public String toString() {
        if (!positions.isEmpty()) {
            var res = new StringBuilder("Positions\r\n");
            // More than ten positions print only a count. Unnamed ones are numbered from 1, and
            // unknown devices fall back to the id's string.
            if (positions.size() > 10) {
                res.append("\t" + positions.size() + " positions\n");
            } else {
                int posIdx = 1;
                for (var pos : positions) {
                    res.append("\t");
                    if (pos.getName() == null || pos.getName().isBlank()) {
                        res.append("Position " + posIdx);
                    } else {
                        res.append(pos.getName());
                    }
                    res.append("\n");
                    for (var param : pos.getAllElements().values()) {
                        var device = AllDevices.getDevice(param.getId());
                        var deviceName = device == null ? param.getId().toString() : device.getName();
                        res.append(String.format("\t\t%s : %s%n", deviceName, param.getValue()));
                    }
                    posIdx++;
                }
            }
            return res.toString();
        }
        return "No position";
    }
}
