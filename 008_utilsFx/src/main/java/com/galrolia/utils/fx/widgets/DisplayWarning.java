package com.galrolia.utils.fx.widgets;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import javafx.scene.control.Alert.AlertType;
import javafx.stage.Window;

/**
 * Logs a warning and shows it in a warning window, from any thread. The owner may be null.
 */
public final class DisplayWarning {

	private static final int TITLE_KEY = 10005;

	private DisplayWarning() {
	}

	/**
	 * Logged first, so the warning reaches the log even when JavaFX is not running and the window
	 * is dropped.
	 */
	public static void display(Window owner, String message) {
		Logger.log(ELogLevel.LOG_WARN, message);
		FxDialogs.show(AlertType.WARNING, owner, TITLE_KEY, message, null);
	}
}
