package basicElement.mda.summary.xyDimension;

import basicElement.focusMap.FocusMapInterpolator;

import com.galrolia.utils.json.JsonConvertible;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an interpolated focus map as a list of positions along with an
 * interpolation method.
 *
 * @see FocusMapInterpolator
 */
public class FocusMap implements JsonConvertible {
    /**
     * A copy of the map shares this interpolator instance with the original.
     */
    private FocusMapInterpolator interpolator;
    private List<PositionObj> positions = new ArrayList<>();

    public FocusMap(FocusMapInterpolator interpolator, List<PositionObj> positions) {
        this.interpolator = interpolator;
        // Copies the list of references, so later changes to the caller's list do not affect this
        // map, but the positions themselves are shared.
        this.positions.addAll(positions);
    }
    
    public FocusMap(FocusMap focusMap) {
        this.interpolator = focusMap.interpolator;
        for (PositionObj pos : focusMap.positions) {
            // Positions are deep-copied so that editing the copy leaves the source map untouched.
            this.positions.add(new PositionObj(pos));
        }
    }

    public FocusMap(JSONObject json) throws JSONException {
        interpolator = FocusMapInterpolator.importFromJson(json.getJSONObject("Interpolator"));
        this.positions = JsonConvertible.getList(json.getJSONArray("Positions"), PositionObj::new);
    }

	public void setInterpolator(FocusMapInterpolator interpolator) {
		this.interpolator = interpolator;
	}

    /**
     * Returns the interpolator used to interpolate the focus positions.
     */
    public FocusMapInterpolator getInterpolator() {
        return interpolator;
    }

    /**
     * Returns the underlying list of positions used to interpolate the focus of a position.<br>
     * <em>Note: Changing the returned list will also change the focus map.</em>
     */
    public List<PositionObj> getPositions() {
        return positions;
    }

    /**
     * Changes the list of underlying positions used to interpolate the focus
     * of a position.
     */
	public void setPositions(List<PositionObj> positions) {
		// Stores the given list itself, so later changes made by the caller show through in this
		// map.
		this.positions = positions;
	}

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();

        // Throws a NullPointerException when the interpolator was set to null.
        json.put("Interpolator", interpolator.toJson());
        json.put("Positions", JsonConvertible.toJsonArray(positions));

        return json;
    }
}
