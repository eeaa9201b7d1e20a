package com.galrolia.graph;

/**
 * The editing fields of one row of a MultiGraphElemParamEditorTableView.
 */
public interface ParamEditionFields {

	/**
	 * Called when the row is dropped, to release what the fields hold.
	 */
	default void clear() {
	}
}
