/*
 * Shared base for editors of dimension loop nodes, typed by the summary its controller edits.
 * refreshLocalData pushes a DimensionLoopNode2's summary into the controller and its name into the
 * name field. getLocalData builds a new DimensionLoopNode2 of the editor's type from the
 * controller's current summary and the typed name.
 */
package veltaLio.view.nodes;

import basicElement.mda.summary.DimensionSummary;

import com.galrolia.graph.Cell;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;
import veltaLio.model.node.DimensionLoopNode2;

import controller.configuration.mda.MdaPaneCtrl;

import java.util.function.Supplier;

public abstract class DimensionParamEdition<T extends DimensionSummary> extends MdaElemParamEdition<T>{


	public DimensionParamEdition(Cell<AcqNode, Void> cell, VeltaLioNodeType type, Supplier<MdaPaneCtrl<T>> ctrlFactory, boolean simplified) {
		super(cell, type, ctrlFactory, simplified);
	}


	public void refreshLocalData() {
		AcqNode node = getGraphElem().getData();
		// Data of other node types leaves the controller and the name field untouched.
		if (node instanceof DimensionLoopNode2) {
			DimensionLoopNode2 loopNode = (DimensionLoopNode2) node;
			ctrl.update(loopNode.getDimension());
			nameField.setText(loopNode.getName());
		}
	}

	@Override
	public AcqNode getLocalData() {
		DimensionLoopNode2 node = new DimensionLoopNode2(type, ctrl.getSummary(true, false));
		node.setName(nameField.getText());
		return node;
	}

}
