/*
 * Wraps a node in a styled frame, with a title label laid over the top-left edge whose text can be
 * changed later through its property.
 */
package com.galrolia.utils.fx.pane;

import javafx.beans.property.StringProperty;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.StackPane;

/**
 * Content framed by a border whose title sits on the top edge (styles in CSSConstants.MAIN_CSS).
 */
public class BorderedTitledPane extends StackPane {

	private final Label title;

	public BorderedTitledPane(String title, Node content) {
		this.title = new Label(title);
		this.title.getStyleClass().add("bordered-titled-title");
		StackPane.setAlignment(this.title, Pos.TOP_LEFT);
		StackPane contentPane = new StackPane(content);
		contentPane.getStyleClass().add("bordered-titled-content");
		getStyleClass().add("bordered-titled-border");
		// The title is added after the content so it is drawn on top of it, over the border.
		getChildren().addAll(contentPane, this.title);
	}

	public StringProperty getTitleStringProperty() {
		return title.textProperty();
	}
}
