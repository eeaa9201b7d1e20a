/*
 * Chooses how the stage travels between two positions, expressed as a list of stops in between,
 * and round-trips the choice through JSON under "Type". create maps the stored name to Fastest or
 * XYSplit and returns null for a null object, a missing key or an unknown name.
 */
package basicElement.mda.summary.xyDimension;

import basicElement.displaySettings.AxisEditorParams;

import com.galrolia.api.Status;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class XyMoveStrategy
{
	public abstract List<PositionObj> getExtraPositions(Status posStart, Status posEnd, AxisEditorParams axis);

	public abstract XyMoveStrategyType getType();
	
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = new JSONObject();
		json.put("Type", getType());
		return json;
	}
	
	public static XyMoveStrategy create(JSONObject json)
	{
		if (json == null) return null;
		XyMoveStrategyType type = null;
		try
		{
			// A missing key and a name that valueOf cannot match both throw, and both end up as
			// null.
			type = XyMoveStrategyType.valueOf(json.getString("Type"));
		} catch (Exception e) {}
		if (type == null) return null;
		switch (type)
		{
		case Fastest:
			return new XyMoveStrategyFastest();
		case XYSplit:
			return new XyMoveStrategySplitStep(json);
		default:
			return null;
		}
	}
}
