package com.galrolia.utils.fx.widgets.editor;

import javafx.scene.Node;

/**
 * A view that edits an object of type T: it is filled with accept, read back with get, and shown
 * through getNode.
 */
public interface IObjectEditor<T> {

	/**
	 * Fills the editor with the given value.
	 */
	void accept(T t);

	/**
	 * @return a value built from what the editor shows
	 */
	T get();

	/**
	 * @return the node showing the editor
	 */
	Node getNode();

	/**
	 * @return the class of the edited values
	 */
	Class<T> getParamClass();

	/**
	 * Fills the editor from a value of unknown type: null or a value of the edited class is
	 * accepted, a value of another class is ignored.
	 */
	default void acceptObject(Object value) {
		// null passes the check and cast lets it through, so accept must handle null.
		if (value == null || getParamClass().isInstance(value))
			accept(getParamClass().cast(value));
	}
}
