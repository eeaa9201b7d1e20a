/*
 * Container variant that puts the editor in a ScrollPane fitted to the pane's width. It hides the
 * pane, and removes it from layout, when there is no editor.
 */
package veltaLio.view.nodes;

import com.galrolia.graph.Cell;

import veltaLio.model.node.AcqNode;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ScrollPane;

public class AcqCellParamEditContainerGroup extends AcqCellParamEditContainer {

	private Parent pane;

	public AcqCellParamEditContainerGroup(Cell<AcqNode, Void> cell, boolean simplified) {
		super(cell, simplified);
		pane = new ScrollPane();
		// Called only after pane is created, because setRoot writes into it.
		onDataChanged(cell);
	}

	@Override
	protected void setRoot(Node root) {
		if (this.pane instanceof ScrollPane) {
			((ScrollPane) this.pane).setContent(root);
			((ScrollPane) this.pane).setFitToWidth(true);
		}
		this.pane.setVisible(root != null);
		this.pane.setManaged(root != null);
	}

	@Override
	public Node getNode() {
		return this.pane;
	}

}
