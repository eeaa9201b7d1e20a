package com.galrolia.utils.fx.widgets;

import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.skin.ComboBoxListViewSkin;

/**
 * Combo box whose choices are logged, with a way to redraw its cells when the items' texts change.
 */
public class InscComboBox<T> extends ComboBox<T> {

	private String name;

	public InscComboBox() {
		// Logs any value change, including a cleared value, which shows as 'null'.
		valueProperty().addListener((obs, ov, nv) -> WidgetLog.log("ComboBox", this, name, "select '" + nv + "'"));
	}

	public InscComboBox(ObservableList<T> items) {
		this();
		setItems(items);
	}

	/**
	 * Redraws the list and the shown value, e.g. after an item was renamed.
	 */
	public void refresh() {
		// The popup holds a ListView only with the default skin; otherwise only the shown value is
		// redrawn.
		if (getSkin() instanceof ComboBoxListViewSkin<?> skin && skin.getPopupContent() instanceof ListView<?> list) {
			list.refresh();
		}
		// Setting the button cell again makes the skin redraw the shown value.
		ListCell<T> buttonCell = getButtonCell();
		// A different cell in between is needed; setting the same cell again is no change and is
		// not seen.
		setButtonCell(new ListCell<>());
		setButtonCell(buttonCell);
	}

	public void setName(String name) {
		this.name = name;
	}
}
