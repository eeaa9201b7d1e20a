/*
 * Abstract cell view that shows the parameter editor matching the type of a graph cell's node. It
 * registers itself with the cell, and on each data change it rebuilds the editor only when the
 * node type differs from the last type it saw. It passes the stored confirmation and cancellation
 * callbacks to the new editor and gives the editor's node to the subclass through setRoot. In
 * simplified mode the Condition, Variable and MDA types get no editor, and a type without an
 * editor sets a null root.
 */
package veltaLio.view.nodes;

import com.galrolia.graph.Cell;
import com.galrolia.graph.GraphCellViewI;
import com.galrolia.graph.GraphElem;
import com.galrolia.graph.SingleGraphElemParamEditorView;

import veltaLio.model.node.AcqNode;
import veltaLio.model.node.VeltaLioNodeType;

import javafx.scene.Node;

public abstract class AcqCellParamEditContainer implements GraphCellViewI<AcqNode, Void> {

	private Cell<AcqNode, Void> cell;
	/**
	 * Starts null, so the first call with a non-null type always builds an editor.
	 */
	private VeltaLioNodeType currentType;
	private SingleGraphElemParamEditorView<AcqNode> paramEditionNode;
	private Runnable onConfirmation, onCancellation;
	private boolean simplified;

	public AcqCellParamEditContainer(Cell<AcqNode, Void> cell, boolean simplified) {
		this.cell = cell;
		this.simplified = simplified;
		// No editor is built here; subclasses call onDataChanged at the end of their constructors,
		// once the fields that setRoot uses exist.
		cell.addView(this);
	}

	@Override
	public void onDataChanged(GraphElem<AcqNode> elem) {
		AcqNode data = getCell().getData();
		VeltaLioNodeType type = data.getType();
		// When the type is unchanged, the existing editor is kept and nothing below runs.
		if (type != this.currentType) {
			// The old editor is cleared before it is dropped, so it detaches from the cell before
			// its replacement is created.
			if (paramEditionNode != null)
				paramEditionNode.clear();
			paramEditionNode = null;

			switch (type) {
				case Tiling:
					paramEditionNode = new DimensionParamEditionMosaic(getCell(), type, simplified);
					break;
				case Autofocus:
					paramEditionNode = new DimensionParamEditionAutofocus(getCell(), type, simplified);
					break;
				case Channel:
					paramEditionNode = new DimensionParamEditionChannel(getCell(), type, simplified);
					break;
				case Time:
					paramEditionNode = new DimensionParamEditionTime(getCell(), type, simplified);
					break;
				case Position:
					paramEditionNode = new DimensionParamEditionPosition(getCell(), type, simplified);
					break;
				case ZStack:
					paramEditionNode = new DimensionParamEditionFocus(getCell(), type, simplified);
					break;
				case FRAP:
					paramEditionNode = new DimensionParamEditionFrap(getCell(), type, simplified);
					break;
				case Image:
					paramEditionNode = new ImageParamEdition(getCell(), simplified);
					break;
				case Condition:
					if (!simplified)
						paramEditionNode = new ConditionParamEdition(getCell());
					break;
				case Variable:
					if (!simplified)
						paramEditionNode = new VariableParamEdition(getCell());
					break;
				case MDA:
					if (!simplified)
						paramEditionNode = new MdaParamEdition(getCell());
					break;
				default:
					break;
			}

			this.currentType = type;

			// An editor whose node is null is handled the same way as having no editor.
			if (paramEditionNode == null || paramEditionNode.getNode() == null)
				setRoot(null);
			else {
				// The callbacks are stored in fields so that each newly built editor receives the
				// latest ones.
				paramEditionNode.setOnConfirmation(onConfirmation);
				paramEditionNode.setOnCancellation(onCancellation);
				setRoot(paramEditionNode.getNode());
			}
		}
	}

	/**
	 * True only when the current type produced an editor that has a node.
	 */
	public boolean hasDataAvailable() {
		return paramEditionNode != null && paramEditionNode.getNode() != null;
	}

	protected abstract void setRoot(Node root);

	@Override
	public void onLayoutChanged() {
	}

	@Override
	public Cell<AcqNode, Void> getCell() {
		return cell;
	}

	@Override
	public void clear() {
		if (paramEditionNode != null)
			paramEditionNode.clear();
		// The editor is cleaned up before the interface's default clear runs.
		GraphCellViewI.super.clear();
	}

	public void setOnConfirmation(Runnable r) {
		this.onConfirmation = r;
		// The callback is forwarded now if an editor exists; otherwise it waits in the field for
		// the next editor.
		if (paramEditionNode != null)
			paramEditionNode.setOnConfirmation(r);
	}

	public void setOnCancellation(Runnable r) {
		this.onCancellation = r;
		if (paramEditionNode != null)
			paramEditionNode.setOnCancellation(r);
	}
}
