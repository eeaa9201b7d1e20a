package com.galrolia.utils.fx.widgets;

import java.util.function.BiConsumer;
import java.util.function.Function;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.TableColumn;

/**
 * Column editing a double of each row item with a spinner. Not generic itself (its users declare it
 * raw): the constructor carries the row type.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class TableColumnSpinnerDouble extends TableColumn {

	public <S> TableColumnSpinnerDouble(String title, BiConsumer<S, Double> setter, Function<S, Double> getter,
			double min, double max, double step) {
		super(title);
		setSortable(false);
		setCellValueFactory(cellData -> {
			// The cast is unchecked: it only lets the row item be typed as S.
			S item = ((CellDataFeatures<S, SpinnerDouble>) cellData).getValue();
			// The getter must not return null, since its value is unboxed to a double.
			SpinnerDouble spinner = new SpinnerDouble(min, max, getter.apply(item), step);
			// Every spinner change is written straight back to the row item.
			spinner.valueProperty().addListener((obs, ov, nv) -> setter.accept(item, nv));
			return new ReadOnlyObjectWrapper<>(spinner);
		});
	}
}
