/*
 * Editor for a focus loop node, whose controller factory builds a FocusCtrl on a new FocusView,
 * bound to the focus axis of the default device axis.
 */
package veltaLio.view.nodes;

import basicElement.device.DeviceUtils;
import basicElement.mda.summary.FocusSummary;

import com.galrolia.graph.Cell;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;

import controller.configuration.mda.FocusCtrl;

import view.configuration.mda.FocusView;

public class DimensionParamEditionFocus extends DimensionParamEdition<FocusSummary>{

	public DimensionParamEditionFocus(Cell<AcqNode, Void> cell, VeltaLioNodeType type, boolean simplified) {
		super(cell, type, () -> new FocusCtrl(DeviceUtils.getDefaultAxis().getFocusAxis(), new FocusView(), null, null, false), simplified);
	}

}
