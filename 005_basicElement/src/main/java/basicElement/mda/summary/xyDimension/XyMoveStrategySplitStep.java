/*
 * Breaks a move into stops at most step apart, first along X at the start Y, then along Y at the
 * end X, giving a staircase path. The stops exclude both endpoints and are written for the axes
 * named in the AxisEditorParams. Step is saved to JSON under "Step".
 */
package basicElement.mda.summary.xyDimension;

import basicElement.displaySettings.AxisEditorParams;

import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XyMoveStrategySplitStep extends XyMoveStrategy
{
	private double step;

	public XyMoveStrategySplitStep(JSONObject json)
	{
		// A missing Step gives Double.MAX_VALUE, so no stops are generated.
		step = json.optDouble("Step", Double.MAX_VALUE);
	}
	
	public XyMoveStrategySplitStep(double step)
	{
		this.step = step;
	}

	@Override
	public List<PositionObj> getExtraPositions(Status posStart, Status posEnd, AxisEditorParams axis)
	{
		List<PositionObj> positions = new ArrayList<PositionObj>();
		SubDeviceId xAxis = axis.getxAxis();
		SubDeviceId yAxis = axis.getyAxis();
		double xStart = getDoubleValue(posStart, xAxis);
		double yStart = getDoubleValue(posStart, yAxis);
		double xEnd = getDoubleValue(posEnd, xAxis);
		double yEnd = getDoubleValue(posEnd, yAxis);
		double x = xStart;
		double y = yStart;
		double xStep = getStep() * Math.signum(xEnd - xStart);
		double yStep = getStep() * Math.signum(yEnd - yStart);
		// Start (0,0), end (250,100), step 100: X stops fall at 100 and 200, leaving a gap of 50;
		// the Y gap of 100 is not above the step, so there are only two stops.
		while (Math.abs(x - xEnd) > getStep())
		{
			x += xStep;
			PositionObj position = new PositionObj();
			position.put(xAxis, x);
			position.put(yAxis, y);
			positions.add(position);
		}
		// Y moves begin from the exact end X, not from the last X stop.
		x = xEnd;
		while (Math.abs(y - yEnd) > getStep())
		{
			y += yStep;
			PositionObj position = new PositionObj();
			position.put(xAxis, x);
			position.put(yAxis, y);
			positions.add(position);
		}
		return positions;
	}

	/**
	 * Returns NaN when the axis is missing or its value cannot be read; a NaN gap fails the loop
	 * test, so no stops are added along that axis.
	 */
	private static double getDoubleValue(Status status, SubDeviceId id)
	{
		StatusParam param = status.getParam(id);
		if (param != null)
		{
			try
			{
				return param.getDoubleValue();
			} catch (Exception e)
			{
				return Double.NaN;
			}
		} else
		{
			return Double.NaN;
		}
	}

	@Override
	public XyMoveStrategyType getType()
	{
		return XyMoveStrategyType.XYSplit;
	}

	@Override
	public JSONObject toJson() throws JSONException
	{
		JSONObject json = super.toJson();
		json.put("Step", getStep());
		return json;
	}
	
	public double getStep()
	{
		return step;
	}

}
