/*
 * Defines the contract for well factories: each one builds wells of one shape at given coordinates
 * and reports their size and type.
 */
package basicElement.mda.stagePoint.HcsFlim;

import com.galrolia.utils.json.JsonConvertible;
import com.galrolia.utils.math.PointDouble;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public interface WellFactory extends Serializable, JsonConvertible {
	public Well createWell(PointDouble wellCoord);

	public PatternAreaType getWellType();

	public double getWellWidth();

	public double getWellHeight();

	@Override
	public default JSONObject toJson() throws JSONException {
		JSONObject json = new JSONObject();
		// Type holds the enum constant's name, and subclasses add their size keys to this object.
		json.put("Type", getWellType().toString());
		return json;
	}
}
