package com.galrolia.graph;

/**
 * Editor of the data of one element. The editor works on a local copy: refreshLocalData loads the
 * element's data into the fields, getLocalData builds new data from them.
 */
public interface SingleGraphElemParamEditorView<T> extends GraphElemViewI<T> {

	GraphElem<T> getGraphElem();

	/**
	 * New data built from the fields.
	 */
	T getLocalData();

	/**
	 * Loads the element's data into the fields.
	 */
	void refreshLocalData();

	Runnable getOnConfirmation();

	void setOnConfirmation(Runnable onConfirmation);

	void setOnCancellation(Runnable onCancellation);

	@Override
	default void onDataChanged(GraphElem<T> elem) {
		// Any replacement of the data reloads the fields, so edits not yet confirmed are lost.
		refreshLocalData();
	}

	/**
	 * Gives the element the data built from the fields, then runs the confirmation callback.
	 */
	default void confirmLocalData() {
		// When this editor is a view of the element, setData reloads its fields before the
		// callback runs.
		getGraphElem().setData(getLocalData());
		if (getOnConfirmation() != null) {
			getOnConfirmation().run();
		}
	}

	/**
	 * Stops following the element.
	 */
	default void clear() {
		getGraphElem().removeView(this);
	}
}
