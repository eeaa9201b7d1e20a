package com.galrolia.utils.fx.widgets;

import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;

/**
 * Column with a remove button on each row.
 */
public class TableColumnRemoveItem<S> extends TableColumn<S, Button> {

	/**
	 * The button removes its row's item from the table's items.
	 */
	public TableColumnRemoveItem() {
		this(null);
	}

	/**
	 * @param onRemove given the row's item when its button is pressed; null removes the item from
	 *            the table's items
	 */
	public TableColumnRemoveItem(Consumer<S> onRemove) {
		getStyleClass().add("removeCol");
		setSortable(false);
		setCellValueFactory(cell -> {
			S item = cell.getValue();
			// A new button is made each time the cell value is requested, and it keeps that row's
			// item.
			Button removeBtn = new Button("\u2715");
			removeBtn.getStyleClass().add("removeBtn");
			removeBtn.setOnAction(e -> {
				if (onRemove != null) {
					onRemove.accept(item);
				} else {
					// List.remove takes the first equal item, which may be another row holding an
					// equal item.
					cell.getTableView().getItems().remove(item);
				}
			});
			return new ReadOnlyObjectWrapper<>(removeBtn);
		});
	}
}
