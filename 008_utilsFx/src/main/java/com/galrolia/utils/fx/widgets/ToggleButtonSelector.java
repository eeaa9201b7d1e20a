/*
 * Keeps a list of items, a chosen value and one toggle button per item in a shared toggle group,
 * each button holding its item as user data. Changing the items, the graphic provider or the
 * converter rebuilds the buttons, and a change of the value reselects the button whose item equals
 * it. Selecting a button sets the value. Deselecting one, which a click on the chosen button does,
 * is undone by reselecting from the value.
 */
package com.galrolia.utils.fx.widgets;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;

import javafx.beans.InvalidationListener;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.util.StringConverter;

/**
 * Chooses one of its items by a row of toggle buttons, one per item. A click on the chosen button
 * keeps it chosen.
 */
public class ToggleButtonSelector<T> extends HBox {

	private final ObservableList<T> items = FXCollections.observableArrayList();
	private final ObjectProperty<T> value = new SimpleObjectProperty<>();
	private final ToggleGroup group = new ToggleGroup();
	private Function<T, ? extends Node> graphicProvider;
	private StringConverter<T> converter;
	/**
	 * True while createButtons or selectButton change toggles, so the group listener does not feed
	 * those changes back into value.
	 */
	private boolean updating;

	public ToggleButtonSelector() {
		getStyleClass().add("toggleButtonSelector");
		items.addListener((InvalidationListener) obs -> createButtons());
		value.addListener(obs -> selectButton());
		group.selectedToggleProperty().addListener((obs, ov, nv) -> {
			if (updating) {
				return;
			}
			if (nv != null) {
				@SuppressWarnings("unchecked")
				T chosen = (T) nv.getUserData();
				value.set(chosen);
			} else {
				// With no toggle selected, the selection is put back from value, so the chosen
				// button stays chosen; a null value leaves every button unselected.
				selectButton();
			}
		});
	}

	public ObservableList<T> getItems() {
		return items;
	}

	public ObjectProperty<T> valueProperty() {
		return value;
	}

	public T getValue() {
		return value.get();
	}

	public void setValue(T value) {
		this.value.set(value);
	}

	/**
	 * @param provider gives the graphic of an item's button; null for none
	 */
	public void setGraphicProvider(Function<T, ? extends Node> provider) {
		graphicProvider = provider;
		createButtons();
	}

	/**
	 * @param converter gives the text of an item's button; without one the item's toString is shown
	 */
	public void setStringConverter(StringConverter<T> converter) {
		this.converter = converter;
		createButtons();
	}

	private void createButtons() {
		List<ToggleButton> buttons = new ArrayList<>();
		updating = true;
		// Clearing the old toggles can change the group's selection; the flag stops that from
		// setting value to null.
		group.getToggles().clear();
		for (T item : items) {
			ToggleButton button = new ToggleButton(converter == null ? String.valueOf(item) : converter.toString(item));
			button.setGraphic(graphicProvider == null ? null : graphicProvider.apply(item));
			button.setUserData(item);
			button.setToggleGroup(group);
			buttons.add(button);
		}
		updating = false;
		getChildren().setAll(buttons);
		selectButton();
	}

	private void selectButton() {
		updating = true;
		for (var toggle : group.getToggles()) {
			toggle.setSelected(Objects.equals(toggle.getUserData(), value.get()));
		}
		updating = false;
	}
}
