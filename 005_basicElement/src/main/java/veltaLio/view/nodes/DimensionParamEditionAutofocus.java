/*
 * Editor for an autofocus modifier node. Its controller factory builds an AutoFocusCtrl on an
 * AutoFocusView and sets it to the default device axis before handing it to the base editor.
 */
package veltaLio.view.nodes;

import basicElement.device.DeviceUtils;
import basicElement.mda.summary.AutoFocusSummary;

import com.galrolia.graph.Cell;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;

import controller.configuration.mda.AutoFocusCtrl;

import view.configuration.mda.AutoFocusView;

public class DimensionParamEditionAutofocus extends AcquisitionModifierParamEdition<AutoFocusSummary> {

	public DimensionParamEditionAutofocus(Cell<AcqNode, Void> cell, VeltaLioNodeType type, boolean simplified) {
		super(cell, type, () -> {AutoFocusCtrl ctrl = new AutoFocusCtrl(new AutoFocusView(true), null, null, false); 
		ctrl.setAxis(DeviceUtils.getDefaultAxis()); 
		return ctrl;}, simplified);
	}

}
