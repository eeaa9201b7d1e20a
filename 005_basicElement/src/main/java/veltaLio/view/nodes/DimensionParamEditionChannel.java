/*
 * Editor for a channel loop node: the base dimension editor is given a factory that builds a
 * MultiChannelsCtrl on a new MultiChannelsView.
 */
package veltaLio.view.nodes;

import basicElement.mda.summary.ChannelSummary;

import com.galrolia.graph.Cell;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;

import controller.configuration.mda.MultiChannelsCtrl;

import view.configuration.mda.MultiChannelsView;

public class DimensionParamEditionChannel extends DimensionParamEdition<ChannelSummary>{

	public DimensionParamEditionChannel(Cell<AcqNode, Void> cell, VeltaLioNodeType type, boolean simplified) {
		super(cell, type, () -> new MultiChannelsCtrl(new MultiChannelsView(true), null, null, false), simplified);
	}

}
