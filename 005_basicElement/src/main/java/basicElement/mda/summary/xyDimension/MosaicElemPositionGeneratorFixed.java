/*
 * Base for generators centred on a single stored point. The point is written under "CenterPoint"
 * only when set, and it becomes the sole control point; when unset, the control-point list is
 * empty.
 */
package basicElement.mda.summary.xyDimension;

import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public abstract class MosaicElemPositionGeneratorFixed extends MosaicElemPositionGenerator
{
	private final static String CENTER_POINT = "CenterPoint";
	
	private PositionObj centerPoint;
	
	public MosaicElemPositionGeneratorFixed(PositionObj centerPoint)
	{
		this.centerPoint = centerPoint;
	}
	
	public MosaicElemPositionGeneratorFixed(JSONObject json)
	{
		// A missing key leaves the centre null, and the shown subclasses then generate an empty
		// grid.
		if (json.has(CENTER_POINT))
			centerPoint = new PositionObj(json.getJSONObject(CENTER_POINT));
	}
	
	@Override
	public JSONObject toJson()
	{
		JSONObject json = super.toJson();
		if (centerPoint != null)
			json.put(CENTER_POINT, centerPoint.toJson());
		return json;
	}
	
	public PositionObj getCenterPoint()
	{
		return centerPoint;
	}
	
	public void setCenterPoint(PositionObj centerPoint)
	{
		this.centerPoint = centerPoint;
	}

	@Override
	public Collection<PositionObj> getControlPoints()
	{
		// The list holds one element when a centre is set and none otherwise.
		if (this.centerPoint != null)
			return List.of(this.centerPoint);
		return List.of();
	}
}
