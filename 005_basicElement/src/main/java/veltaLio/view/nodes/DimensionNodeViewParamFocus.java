/*
 * Supplies the view parameters for a focus loop node: a single clear-all icon and, as info, the
 * toString text of the node's dimension summary.
 */
package veltaLio.view.nodes;

import basicElement.mda.summary.DimensionSummary;

import veltaLio.model.node.DimensionLoopNode2;

import java.util.Collections;
import java.util.List;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.material.Material;

public class DimensionNodeViewParamFocus extends DimensionNodeViewParam<DimensionLoopNode2>{

	public DimensionNodeViewParamFocus(DimensionLoopNode2 node) {
		super(node);
	}

	@Override
	protected List<Ikon> getIcons() {
		return Collections.singletonList(Material.CLEAR_ALL);
	}

	@Override
	protected String getInfo() {
		DimensionSummary dimension = node.getDimension();
		return dimension.toString();
	}

}
