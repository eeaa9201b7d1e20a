/*
 * Moves straight from start to end with no intermediate stops, so getExtraPositions always returns
 * an empty, immutable list.
 */
package basicElement.mda.summary.xyDimension;

import basicElement.displaySettings.AxisEditorParams;

import com.galrolia.api.Status;

import java.util.Collections;
import java.util.List;

public class XyMoveStrategyFastest extends XyMoveStrategy
{

	@Override
	public List<PositionObj> getExtraPositions(Status posStart, Status posEnd, AxisEditorParams axis)
	{
		return Collections.emptyList();
	}

	@Override
	public XyMoveStrategyType getType()
	{
		return XyMoveStrategyType.Fastest;
	}

}
