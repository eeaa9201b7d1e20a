/*
 * Supplies the view parameters for a position loop node: a single grid icon and, as info, how many
 * positions are active.
 */
package veltaLio.view.nodes;

import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.XYDimensionSummary;
import basicElement.mda.summary.xyDimension.PositionObj;

import veltaLio.model.node.DimensionLoopNode2;

import java.util.Collections;
import java.util.List;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.material.Material;

public class DimensionNodeViewParamPosition extends DimensionNodeViewParam<DimensionLoopNode2>{

	public DimensionNodeViewParamPosition(DimensionLoopNode2 node) {
		super(node);
	}

	@Override
	protected List<Ikon> getIcons() {
		return Collections.singletonList(Material.GRID_ON);
	}

	@Override
	protected String getInfo() {
		DimensionSummary dimension = node.getDimension();
		// Only active positions are counted, and a summary that is not an XYDimensionSummary
		// counts as 0. Only counts above one take the plural, so 0 and 1 read Position.
		int nb = 0;
		if(dimension instanceof XYDimensionSummary) {
			for(PositionObj p : ((XYDimensionSummary)dimension).getPositions()) {
				if(p.isActive()) {
					nb++;
				}
			}
		}
		if(nb > 1) {
			return nb+ " Positions";
		}
		return nb+ " Position";
	}

}
