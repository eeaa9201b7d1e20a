package com.galrolia.graph;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

/**
 * Editor of one cell's data: the subclass's fields (setRoot) above a Confirm and a Cancel button.
 * Cancel reloads the fields from the cell.
 */
public abstract class SingleGraphElemParamEditorViewImpl<T> implements SingleGraphElemParamEditorView<T> {

	private static final int CONFIRM_KEY = 10003;
	private static final int CANCEL_KEY = 10002;

	private final Cell<T, ?> cell;
	private final BorderPane pane = new BorderPane();
	private Runnable onConfirmation;
	private Runnable onCancellation;

	public SingleGraphElemParamEditorViewImpl(Cell<T, ?> cell) {
		this.cell = cell;
		cell.addView(this);

		Button confirmBtn = new InscButton(I18N.createStringBinding(CONFIRM_KEY));
		confirmBtn.getStyleClass().add("button-primary");
		confirmBtn.setOnAction(e -> confirmLocalData());
		Button cancelBtn = new InscButton(I18N.createStringBinding(CANCEL_KEY));
		cancelBtn.getStyleClass().add("button-secondary");
		cancelBtn.setOnAction(e -> {
			refreshLocalData();
			if (onCancellation != null) {
				onCancellation.run();
			}
		});
		HBox buttons = new HBox(cancelBtn, confirmBtn);
		buttons.getStyleClass().add("confirmCancelPane");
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
	public Runnable getOnCancellation() {
		return onCancellation;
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
