/*
 * Builds an editor for one cell's data: the constructor registers it as a view of the cell, so a
 * data change reaches refreshLocalData through the interface's onDataChanged, and places a
 * Confirm/Cancel pane under the fields a subclass supplies with setRoot. Confirm goes through
 * confirmLocalData, which writes getLocalData to the cell before running the confirmation
 * callback.
 */
package com.galrolia.graph;

import com.galrolia.utils.fx.pane.ConfirmCancelBtnPane;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

/**
 * Editor of one cell's data: the subclass's fields (setRoot) above a Confirm and a Cancel button.
 * Cancel reloads the fields from the cell.
 */
public abstract class SingleGraphElemParamEditorViewImpl<T> implements SingleGraphElemParamEditorView<T> {

	private final Cell<T, ?> cell;
	private final BorderPane pane = new BorderPane();
	private Runnable onConfirmation;
	private Runnable onCancellation;

	public SingleGraphElemParamEditorViewImpl(Cell<T, ?> cell) {
		this.cell = cell;
		cell.addView(this);

		ConfirmCancelBtnPane buttons = new ConfirmCancelBtnPane();
		buttons.setConfirmAction(e -> confirmLocalData());
		// Both callbacks are optional: a null one is skipped here and in confirmLocalData.
		buttons.setCancelAction(e -> {
			refreshLocalData();
			if (onCancellation != null) {
				onCancellation.run();
			}
		});
		pane.setBottom(buttons);
		pane.getStyleClass().add("acqCellParamEdition");
	}

	protected void setRoot(Node root) {
		pane.setCenter(root);
	}

	@Override
	public Node getNode() {
		return pane;
	}

	@Override
	public GraphElem<T> getGraphElem() {
		return cell;
	}

	@Override
	public Runnable getOnConfirmation() {
		return onConfirmation;
	}

	@Override
	public void setOnConfirmation(Runnable onConfirmation) {
		this.onConfirmation = onConfirmation;
	}

	@Override
	public void setOnCancellation(Runnable onCancellation) {
		this.onCancellation = onCancellation;
	}
}
