/*
 * Holds an explicit list of control points, serialised under "ControlPoints", and hands them
 * unchanged to the base tiling. Being camera-based, the base grid gets an extra tile per axis and
 * a half-field shift.
 */
package basicElement.mda.summary.xyDimension;

import com.galrolia.utils.json.JsonConvertible;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MosaicElemPositionGeneratorControlRectangle extends MosaicElemPositionGeneratorControl
{
	private static final String JSON_KEY_CONTROL_POINTS = "ControlPoints";
	
	private List<PositionObj> controlPoints = new ArrayList<>();
	
	public MosaicElemPositionGeneratorControlRectangle(List<PositionObj> positions)
	{
		// Stores the caller's list itself, so later changes to it by the caller show up in
		// generated grids.
		controlPoints = positions;
	}
	public MosaicElemPositionGeneratorControlRectangle(JSONObject json)
	{
		controlPoints = JsonConvertible.getList(json.optJSONArray(JSON_KEY_CONTROL_POINTS), PositionObj::new);
	}
	@Override
	public JSONObject toJson()
	{
		JSONObject json = super.toJson();
		json.put(JSON_KEY_CONTROL_POINTS, JsonConvertible.toJsonArray(controlPoints));
		return json;
	}
	@Override
	public MosaicDefMode getType()
	{
		return MosaicDefMode.CONTROL_RECTANGLE;
	}
	
	@Override
	protected List<PositionObj> getControlPoints(RectangleMosaicElem2 mosaic)
	{
		// The mosaic argument is ignored; the stored points are used as they are.
		return this.getControlPoints();
	}
	
	@Override
	protected boolean isCameraBased()
	{
		return true;
	}
	
	@Override
	public List<PositionObj> getControlPoints()
	{
		return controlPoints;
	}
}
