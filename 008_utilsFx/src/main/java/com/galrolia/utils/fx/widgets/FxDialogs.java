package com.galrolia.utils.fx.widgets;

import com.galrolia.utils.fx.i18n.I18N;

import javafx.application.Platform;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonType;
import javafx.scene.control.TextArea;
import javafx.scene.layout.Region;
import javafx.stage.Window;

/**
 * Runs code on the FX thread from any thread, and shows the message windows of this package.
 */
final class FxDialogs {

	private FxDialogs() {
	}

	/**
	 * Runs the task now on the FX thread, later from another thread; dropped when JavaFX is not
	 * started (nothing can be shown then).
	 */
	static void runFx(Runnable task) {
		// On the FX thread the task runs at once, keeping its order with the caller's FX code.
		if (Platform.isFxApplicationThread()) {
			task.run();
			return;
		}
		try {
			Platform.runLater(task);
		} catch (IllegalStateException e) {
			// the FX toolkit is not running
		}
	}

	/**
	 * Shows a message window without waiting for it to be closed; the details, if any, are shown
	 * folded below the message.
	 */
	static void show(AlertType type, Window owner, int titleKey, String message, String details) {
		runFx(() -> {
			// A null message shows as an empty text.
			Alert alert = new Alert(type, message == null ? "" : message, ButtonType.OK);
			alert.setTitle(I18N.get(titleKey));
			alert.setHeaderText(null);
			// An owner that is not on screen has no position to centre on.
			if (owner != null && owner.isShowing()) {
				alert.initOwner(owner);
			}
			if (details != null) {
				TextArea detailsArea = new TextArea(details);
				detailsArea.setEditable(false);
				alert.getDialogPane().setExpandableContent(detailsArea);
			}
			// Keeps the pane at least its preferred height so a long message is not cut.
			alert.getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
			// Does not wait for the window to close, so the caller goes on at once.
			alert.show();
		});
	}
}
