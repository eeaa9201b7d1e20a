/*
 * Builds a right-aligned row with Cancel and then Confirm buttons whose texts follow observable
 * values, which by default are locale-bound texts. Callers attach behaviour through the two action
 * setters.
 */
package com.galrolia.utils.fx.pane;

import com.galrolia.utils.fx.i18n.I18N;
import com.galrolia.utils.fx.widgets.InscButton;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;

/**
 * Row of a Cancel and a Confirm button, aligned right.
 */
public class ConfirmCancelBtnPane extends HBox {

	private static final int CONFIRM_KEY = 10003;
	private static final int CANCEL_KEY = 10002;

	private final Button confirmBtn;
	private final Button cancelBtn;

	public ConfirmCancelBtnPane() {
		// Keys 10003 and 10002 give I18N texts that update whenever the locale changes.
		this(I18N.createStringBinding(CONFIRM_KEY), I18N.createStringBinding(CANCEL_KEY));
	}

	public ConfirmCancelBtnPane(ObservableValue<String> confirmText, ObservableValue<String> cancelText) {
		confirmBtn = new InscButton(confirmText);
		confirmBtn.getStyleClass().add("button-primary");
		// As the default button, Confirm fires on Enter; Cancel, set as the cancel button below,
		// fires on Escape.
		confirmBtn.setDefaultButton(true);
		cancelBtn = new InscButton(cancelText);
		cancelBtn.getStyleClass().add("button-secondary");
		cancelBtn.setCancelButton(true);
		getStyleClass().add("confirmCancelBtnPane");
		setAlignment(Pos.CENTER_RIGHT);
		setSpacing(10);
		// Cancel is added first so that Confirm ends up at the far right.
		getChildren().addAll(cancelBtn, confirmBtn);
	}

	/**
	 * Replaces any earlier handler, since a button keeps only one onAction handler.
	 */
	public void setConfirmAction(EventHandler<ActionEvent> action) {
		confirmBtn.setOnAction(action);
	}

	public void setCancelAction(EventHandler<ActionEvent> action) {
		cancelBtn.setOnAction(action);
	}
}
