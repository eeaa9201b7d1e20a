/*
 * Stacks panes in a column where each pane may grow vertically. On every layout pass it sizes each
 * Region child to the largest preferred width and the largest preferred height among the children,
 * so the column shows cells of one size.
 */
package view.configuration.camera;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;

public class PaneBarVertical extends VBox {

	public PaneBarVertical(double spacing, Pane... panes) {
		super(spacing);
		getChildren().addAll(panes);

		for (Pane pane : panes) {
			setVgrow(pane, Priority.ALWAYS);
			pane.setMaxHeight(Double.MAX_VALUE);
		}
	}

	public void addPane(Pane pane) {
		setVgrow(pane, Priority.ALWAYS);
		pane.setMaxHeight(Double.MAX_VALUE);

		var buttons = getChildren();
		if (!buttons.contains(pane)) {
			buttons.add(pane);
		}
	}

	public void removeButton(Button button) {
		this.getChildren().remove(button);
	}

	@Override
	protected void layoutChildren() {
		double minPrefWidth = calculatePrefChildWidth();
		double minPrefHeight = calculatePrefChildHeight();

		// Example: preferred widths of 80 and 120 set both children to 120; children that are not
		// Regions still count toward the maximum but are not resized.
		for (Node n : getChildren()) {
			if (n instanceof Region) {
				((Region) n).setPrefWidth(minPrefWidth);
				((Region) n).setPrefHeight(minPrefHeight);
			}
		}

		super.layoutChildren();
	}

	private double calculatePrefChildWidth() {
		// Stays 0 when there are no children.
		double minPrefWidth = 0;

		for (Node n : getChildren()) {
			minPrefWidth = Math.max(minPrefWidth, n.prefWidth(-1));
		}

		return minPrefWidth;
	}

	private double calculatePrefChildHeight() {
		double minPrefHeight = 0;

		for (Node n : getChildren()) {
			minPrefHeight = Math.max(minPrefHeight, n.prefHeight(-1));
		}

		return minPrefHeight;
	}
}
