package com.galrolia.utils.fx.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.collections.ListChangeListener;

import org.controlsfx.control.CheckComboBox;

/**
 * Check combo box whose title can be made from the checked items, and whose items can be replaced
 * keeping the checks of the items that stay.
 */
public class InscCheckComboBox<T> extends CheckComboBox<T> {

	private String name;
	private Function<List<T>, String> titleGenerator;

	public InscCheckComboBox() {
		// Runs for each check change, including those made by updateItems, so the title is rebuilt
		// and logged each time.
		getCheckModel().getCheckedItems().addListener((ListChangeListener<T>) change -> {
			WidgetLog.log("CheckComboBox", this, name, "checked " + getCheckModel().getCheckedItems());
			updateTitle();
		});
	}

	/**
	 * @param generator makes the title shown from the checked items; null shows the checked items
	 */
	public void setTitleGenerator(Function<List<T>, String> generator) {
		titleGenerator = generator;
		updateTitle();
	}

	/**
	 * Replaces the items; the items that stay keep their check.
	 */
	public void updateItems(List<T> items) {
		List<T> checked = new ArrayList<>(getCheckModel().getCheckedItems());
		// Cleared before the items change, so the check model keeps no stale index.
		getCheckModel().clearChecks();
		getItems().setAll(items);
		for (T item : checked) {
			// Kept items are matched with contains, that is by equals.
			if (getItems().contains(item)) {
				getCheckModel().check(item);
			}
		}
	}

	public void setName(String name) {
		this.name = name;
	}

	private void updateTitle() {
		// The generator gets a copy, so it cannot change the checked items. With no generator the
		// title is set to null.
		setTitle(titleGenerator == null ? null : titleGenerator.apply(new ArrayList<>(getCheckModel().getCheckedItems())));
	}
}
