/*
 * Each cell value is the node the getter returns for the row's item, wrapped as a read-only value;
 * sorting is off because Node is not Comparable.
 */
package com.galrolia.utils.fx.widgets;

import java.util.function.Function;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;

/**
 * Column showing a node that each row item gives.
 */
public class TableColumnNodeItem<S, T extends Node> extends TableColumn<S, T> {

	public TableColumnNodeItem(Function<S, T> nodeGetter) {
		setSortable(false);
		setCellValueFactory(cell -> new ReadOnlyObjectWrapper<>(nodeGetter.apply(cell.getValue())));
	}
}
