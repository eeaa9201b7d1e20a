package com.galrolia.utils.fx.pane;

import javafx.scene.Node;

/**
 * A place outside a view where the view can show its parameter editor.
 */
public interface ExternalParameterViewContainer {

	/**
	 * Shows the given node in place of what the container holds.
	 */
	void setContent(Node content);

	/**
	 * Removes what setContent put there.
	 */
	void resetContent();
}
