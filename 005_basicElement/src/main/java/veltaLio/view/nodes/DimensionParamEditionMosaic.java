/*
 * Editor for a mosaic loop node, whose controller factory builds a MosaicDimensionCtrl and gives
 * it the axis of the configuration returned by MdaDimensionConfigurationCtrl.lastConfig.
 */
package veltaLio.view.nodes;

import basicElement.mda.summary.MosaicSummary;

import com.galrolia.graph.Cell;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;

import controller.configuration.mda.MdaDimensionConfigurationCtrl;
import controller.configuration.mda.MosaicDimensionCtrl;

import view.configuration.mda.MosaicDimensionView;

public class DimensionParamEditionMosaic extends DimensionParamEdition<MosaicSummary> {

	public DimensionParamEditionMosaic(Cell<AcqNode, Void> cell, VeltaLioNodeType type, boolean simplified) {
		super(cell, type, () -> {MosaicDimensionCtrl mosaicDimensionCtrl = new MosaicDimensionCtrl(new MosaicDimensionView(null), null, null, false); 
		mosaicDimensionCtrl.setAxis(MdaDimensionConfigurationCtrl.lastConfig().getAxis()); return mosaicDimensionCtrl; }, simplified);
	}

}
