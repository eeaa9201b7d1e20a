/*
 * Editor base for node types backed by an acquisition modifier. It copies data between the cell's
 * node and the inherited MDA pane controller and name field.
 */
package veltaLio.view.nodes;

import basicElement.mda.summary.AcquisitionModifier;

import com.galrolia.graph.Cell;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.AcquisitionModifierNode;
import veltaLio.model.node.VeltaLioNodeType;

import controller.configuration.mda.MdaPaneCtrl;

import java.util.function.Supplier;

public abstract class AcquisitionModifierParamEdition<T extends AcquisitionModifier> extends MdaElemParamEdition<T> {

	public AcquisitionModifierParamEdition(Cell<AcqNode, Void> cell, VeltaLioNodeType type, Supplier<MdaPaneCtrl<T>> ctrlFactory, boolean simplified) {
		super(cell, type, ctrlFactory, simplified);
	}

	@Override
	public void refreshLocalData() {
		AcqNode node = getGraphElem().getData();
		// Only AcquisitionModifierNode data is loaded; for other node types the controller and the
		// name field keep their current values.
		if (node instanceof AcquisitionModifierNode) {
			AcquisitionModifierNode acqModifNode = (AcquisitionModifierNode) node;
			this.ctrl.update((T) acqModifNode.getAcqModifier());
			this.nameField.setText(acqModifNode.getName());
		}
	}

	@Override
	public AcqNode getLocalData() {
		// Each call builds a new node from the controller's summary and the typed name, and the
		// cell's current node is left unchanged.
		AcquisitionModifierNode node = new AcquisitionModifierNode(type, this.ctrl.getSummary(true, false));
		node.setName(this.nameField.getText());
		return node;
	}

}
