package com.galrolia.utils.fx.widgets;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import javafx.scene.Node;

/**
 * Debug log of what the user does with a widget, naming it by its id and the name set on it, e.g.
 * "[Button] Id:'saveBtn' Name:'save' click".
 */
final class WidgetLog {

	private WidgetLog() {
	}

	static void log(String kind, Node node, String name, String action) {
		StringBuilder message = new StringBuilder("[").append(kind).append("] ");
		// The id and the name are each left out when null, so a widget with neither logs only kind
		// and action.
		if (node.getId() != null) {
			message.append("Id:'").append(node.getId()).append("' ");
		}
		if (name != null) {
			message.append("Name:'").append(name).append("' ");
		}
		Logger.log(ELogLevel.LOG_DEBUG, message.append(action).toString());
	}
}
