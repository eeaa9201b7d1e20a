/*
 * A plain TableView with its two usual constructors; a given list becomes the table's items.
 */
package com.galrolia.utils.fx.widgets;

import javafx.collections.ObservableList;
import javafx.scene.control.TableView;

/**
 * Table view of the interface.
 */
public class InscTableView<S> extends TableView<S> {

	public InscTableView() {
	}

	public InscTableView(ObservableList<S> items) {
		super(items);
	}
}
