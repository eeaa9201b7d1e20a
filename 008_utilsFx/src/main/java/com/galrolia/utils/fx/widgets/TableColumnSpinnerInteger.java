/*
 * Builds a column that cannot be sorted, whose cell value for each row item is a new integer
 * spinner. The spinner starts at the getter's value, stays between min and max, and writes each
 * change back to that item through the setter.
 */
package com.galrolia.utils.fx.widgets;

import java.util.function.BiConsumer;
import java.util.function.Function;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.TableColumn;

/**
 * Column editing an integer of each row item with a spinner.
 */
public class TableColumnSpinnerInteger<S> extends TableColumn<S, SpinnerInteger> {

	public TableColumnSpinnerInteger(String title, BiConsumer<S, Integer> setter, Function<S, Integer> getter, int min,
			int max, int step) {
		super(title);
		setSortable(false);
		setCellValueFactory(cell -> {
			S item = cell.getValue();
			SpinnerInteger spinner = new SpinnerInteger(min, max, getter.apply(item), step);
			spinner.valueProperty().addListener((obs, ov, nv) -> setter.accept(item, nv));
			return new ReadOnlyObjectWrapper<>(spinner);
		});
	}
}
