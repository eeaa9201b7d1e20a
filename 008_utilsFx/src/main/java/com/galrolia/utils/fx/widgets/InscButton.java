/*
 * Logs each action of the button through WidgetLog with its optional name and current text; every
 * constructor chains to the no-argument one, so each instance gets the logging handler exactly
 * once.
 */
package com.galrolia.utils.fx.widgets;

import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;

/**
 * Button whose text may follow a (translated) observable text, and whose clicks are logged.
 */
public class InscButton extends Button {

	private String name;

	public InscButton() {
		addEventHandler(ActionEvent.ACTION, e -> WidgetLog.log("Button", this, name, "click '" + getText() + "'"));
	}

	public InscButton(String text) {
		this();
		setText(text);
	}

	public InscButton(Node graphic) {
		this();
		setGraphic(graphic);
	}

	public InscButton(String text, Node graphic) {
		this(text);
		setGraphic(graphic);
	}

	public InscButton(ObservableValue<String> text) {
		this();
		textProperty().bind(text);
	}

	public InscButton(ObservableValue<String> text, Node graphic) {
		this(text);
		setGraphic(graphic);
	}

	/**
	 * The name is read when the button is clicked, so it may be set after construction; it stays
	 * null if it is never set.
	 */
	public void setName(String name) {
		this.name = name;
	}
}
