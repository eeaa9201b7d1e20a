package com.galrolia.utils.fx.pane;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.util.Callback;

import org.controlsfx.control.ListSelectionView;

/**
 * Selection of some items of a reference list: the target list holds the selected items, the source
 * list always holds the reference items not selected, in reference order.
 */
public class InscListSelectionView<T> extends ListSelectionView<T> {

	/**
	 * The source list is derived from this list and the target list. Edit this one, not
	 * getSourceItems.
	 */
	private final ObservableList<T> referenceList = FXCollections.observableArrayList();

	public InscListSelectionView() {
		// The cast picks the InvalidationListener overload, because a bare lambda would be
		// ambiguous with ListChangeListener.
		referenceList.addListener((InvalidationListener) obs -> updateSourceItems());
		// Moving items either way changes the target, which rebuilds the source.
		getTargetItems().addListener((InvalidationListener) obs -> updateSourceItems());
	}

	/**
	 * @return all the items that can be selected
	 */
	public ObservableList<T> getReferenceList() {
		return referenceList;
	}

	/**
	 * @return the selected items
	 */
	public ObservableList<T> getTargetList() {
		return getTargetItems();
	}

	public void setSourceTitle(String title) {
		setSourceHeader(new Label(title));
	}

	public void setTargetTitle(String title) {
		setTargetHeader(new Label(title));
	}

	/**
	 * @param converter gives the text shown for an item; null shows the item's toString
	 */
	public void setConverter(Callback<T, ObservableValue<String>> converter) {
		if (converter == null) {
			setCellFactory(null);
			return;
		}
		setCellFactory(listView -> new ListCell<T>() {
			@Override
			protected void updateItem(T item, boolean empty) {
				super.updateItem(item, empty);
				// Cells are reused, and setting text on a bound property throws, so the old
				// binding goes first.
				textProperty().unbind();
				if (empty || item == null) {
					setText(null);
				} else {
					textProperty().bind(converter.call(item));
				}
			}
		});
	}

	private void updateSourceItems() {
		List<T> source = new ArrayList<>(referenceList);
		// removeAll drops every equal element, so duplicates in the reference leave the source
		// together.
		source.removeAll(getTargetItems());
		// Skips setAll when nothing changed, so the source view fires no needless change.
		if (!source.equals(getSourceItems())) {
			getSourceItems().setAll(source);
		}
	}
}
