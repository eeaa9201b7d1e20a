package com.galrolia.utils.fx.widgets;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;

import javafx.scene.control.Alert.AlertType;
import javafx.stage.Window;

/**
 * Logs an error and shows it in an error window, from any thread. The owner may be null.
 */
public final class DisplayError {

	static final int TITLE_KEY = 10004;

	private DisplayError() {
	}

	public static void display(String message) {
		display(null, message);
	}

	public static void display(Throwable error) {
		display(null, error);
	}

	public static void display(Window owner, String message) {
		Logger.log(ELogLevel.LOG_ERROR, message);
		FxDialogs.show(AlertType.ERROR, owner, TITLE_KEY, message, null);
	}

	/**
	 * Shows the error's message, with its stack trace as details.
	 */
	public static void display(Window owner, Throwable error) {
		// An error with no message shows its toString, so the window is never empty.
		String message = error.getMessage() == null ? error.toString() : error.getMessage();
		StringWriter trace = new StringWriter();
		error.printStackTrace(new PrintWriter(trace));
		// Only the trace is logged; its first line already holds the message.
		Logger.log(ELogLevel.LOG_ERROR, trace);
		FxDialogs.show(AlertType.ERROR, owner, TITLE_KEY, message, trace.toString());
	}
}
