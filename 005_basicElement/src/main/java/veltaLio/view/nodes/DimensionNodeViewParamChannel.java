/*
 * Supplies the view parameters for a channel loop node: a single sun icon and, as info, the
 * channel names read from the node's summary.
 */
package veltaLio.view.nodes;

import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChannelSummary;
import basicElement.mda.summary.DimensionSummary;

import veltaLio.model.node.DimensionLoopNode2;

import java.util.Collections;
import java.util.List;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.material.Material;

public class DimensionNodeViewParamChannel extends DimensionNodeViewParam<DimensionLoopNode2>{

	public DimensionNodeViewParamChannel(DimensionLoopNode2 node) {
		super(node);
	}

	@Override
	protected List<Ikon> getIcons() {
		return Collections.singletonList(Material.WB_SUNNY);
	}

	@Override
	protected String getInfo() {
		DimensionSummary dimension = node.getDimension();
		// Stays null when the dimension is not a ChannelSummary, and the node view then adds no
		// info line. Otherwise names are joined with a comma and space, e.g. channels named A and
		// B give A, B.
		String info = null;
		if(dimension instanceof ChannelSummary) {
			ChannelSummary chanDimension = (ChannelSummary) dimension;
			StringBuilder builder = new StringBuilder();
			boolean isFirst = true;
			for(ChannelObjSummary chan : chanDimension.getChannelList()) {
				if(!isFirst) {
					builder.append(", ");
				}
				builder.append(chan.getName());
				isFirst = false;
			}
			info = builder.toString();
		}
		return info;
	}

}
