package com.galrolia.utils.fx.widgets;

import com.galrolia.utils.fx.i18n.I18N;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar.ButtonData;
import javafx.scene.control.ButtonType;
import javafx.stage.Window;

/**
 * Question window answered by Yes, No, or Cancel (Cancel is offered only with an action for it).
 */
public final class YesNoCancelWindowCtrl {

	private static final int TITLE_KEY = 10003;
	private static final int YES_KEY = 10000;
	private static final int NO_KEY = 10001;
	private static final int CANCEL_KEY = 10002;

	private YesNoCancelWindowCtrl() {
	}

	/**
	 * Asks the question and waits for the answer, then runs the action of the answer (a null action
	 * does nothing). Closing the window answers Cancel, or No when there is no Cancel. From another
	 * thread, the window is shown on the FX thread and the call waits for the answer.
	 */
	public static void showAndWait(Window owner, String message, Runnable onYes, Runnable onNo, Runnable onCancel) {
		if (!Platform.isFxApplicationThread()) {
			// Runs this same method on the FX thread; get blocks until the chosen action has run.
			FutureTask<Void> ask = new FutureTask<>(() -> showAndWait(owner, message, onYes, onNo, onCancel), null);
			Platform.runLater(ask);
			try {
				ask.get();
			} catch (InterruptedException e) {
				// An interrupt ends the wait with no answer; the flag is restored and the question
				// stays queued or shown.
				Thread.currentThread().interrupt();
			} catch (ExecutionException e) {
				// An exception from the dialog or from an action is rethrown here, wrapped.
				throw new IllegalStateException(e.getCause());
			}
			return;
		}
		ButtonType yes = new ButtonType(I18N.get(YES_KEY), ButtonData.YES);
		ButtonType no = new ButtonType(I18N.get(NO_KEY), ButtonData.NO);
		ButtonType cancel = new ButtonType(I18N.get(CANCEL_KEY), ButtonData.CANCEL_CLOSE);
		List<ButtonType> buttons = new ArrayList<>(List.of(yes, no));
		if (onCancel != null) {
			buttons.add(cancel);
		}
		Alert alert = new Alert(AlertType.CONFIRMATION, message, buttons.toArray(new ButtonType[0]));
		alert.setTitle(I18N.get(TITLE_KEY));
		alert.setHeaderText(null);
		// A hidden owner is not used, and the alert then has none.
		if (owner != null && owner.isShowing()) {
			alert.initOwner(owner);
		}
		// Closing counts as Cancel only when Cancel was offered.
		ButtonType answer = alert.showAndWait().orElse(onCancel != null ? cancel : no);
		// The comparison is by identity, which holds because answer is always one of these three
		// instances.
		Runnable action = answer == yes ? onYes : answer == no ? onNo : onCancel;
		if (action != null) {
			action.run();
		}
	}
}
