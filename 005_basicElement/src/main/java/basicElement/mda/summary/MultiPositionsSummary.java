/*
 * Multi-position summary that adds only constructors and a clone. JSON construction passes the
 * object to the parent constructor and then applies update.
 */
package basicElement.mda.summary;

import basicElement.mda.summary.xyDimension.PositionObj;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MultiPositionsSummary extends AbstractMultiPositionsSummary {

	public MultiPositionsSummary() {}

	public MultiPositionsSummary(JSONObject obj) throws JSONException {
		super(obj);
		update(obj);
	}

	public MultiPositionsSummary(String name, int index, List<PositionObj> stages, boolean isUsed) {
		super(name, index, stages, isUsed);
	}

	@Override
	public MultiPositionsSummary clone() {
		// Builds the copy from this summary's name, index, positions and used flag.
		return new MultiPositionsSummary(getName(), getIndex(), getPositions(), isUsed());
	}
}
