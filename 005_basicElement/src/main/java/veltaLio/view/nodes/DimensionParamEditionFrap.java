/*
 * Editor for a Frap node. It builds on the generic element editor rather than the dimension one,
 * because its data lives in a FrapNode and not a DimensionLoopNode2.
 */
package veltaLio.view.nodes;

import basicElement.mda.summary.FrapSummary;

import com.galrolia.graph.Cell;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;
import veltaLio.model.node.FrapNode;

import controller.configuration.mda.FrapDimensionCtrl;

import view.configuration.mda.FrapDimensionView;

public class DimensionParamEditionFrap extends MdaElemParamEdition<FrapSummary> {

	public DimensionParamEditionFrap(Cell<AcqNode, Void> cell, VeltaLioNodeType type, boolean simplified) {
		super(cell, type, () -> new FrapDimensionCtrl(new FrapDimensionView(), null, false), simplified);
	}

	public void refreshLocalData() {
		AcqNode node = getGraphElem().getData();
		// Other node data leaves the controller and the name field untouched.
		if (node instanceof FrapNode) {
			FrapNode frapNode = (FrapNode) node;
			ctrl.update(frapNode.getFrapSummary());
			nameField.setText(frapNode.getName());
		}

	}

	@Override
	public FrapNode getLocalData() {
		// Returns a new FrapNode on each call, holding the controller's current summary and the
		// typed name.
		FrapNode node = new FrapNode(ctrl.getSummary(true, false));
		node.setName(nameField.getText());
		return node;
	}
}
