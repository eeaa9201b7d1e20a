/*
 * Lays panes out in a row where each pane may grow to fill spare width, and on every layout pass
 * gives the panes registered through addPane one shared width. A listener on the children list
 * drops removed nodes from that pool, so the width split counts only nodes still in the bar.
 */
package view.configuration.camera;

import java.util.ArrayList;
import java.util.List;

import javafx.collections.ListChangeListener;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

public class PaneBarHorizontal extends HBox {

	/**
	 * Pool of children that get equal widths; panes passed to the constructor are not placed in
	 * it.
	 */
	private List<Node> childrenSameWidth = new ArrayList<>();

	public PaneBarHorizontal(double spacing, Pane... panes) {
		super(spacing);
		getChildren().addAll(panes);

		for (Pane pane : panes) {
			setHgrow(pane, Priority.ALWAYS);
			pane.setMaxWidth(Double.MAX_VALUE);
		}

		// Maintenance éventuelle de childrenSameWidth lors de suppressions dans getChildren()
		getChildren().addListener((ListChangeListener.Change<? extends Node> c) -> {
			// Each change may hold several sub-changes, so next() is looped until every removal
			// has been applied.
			while (c.next()) {
				if (c.wasRemoved()) {
					childrenSameWidth.removeAll(c.getRemoved());
				}
			}
		});
	}

	/** Ajoute un panneau à la barre (et l’inclut automatiquement dans le pool équitable). */
	public void addPane(Pane pane) {
		setHgrow(pane, Priority.ALWAYS);
		pane.setMaxWidth(Double.MAX_VALUE);

		var children = getChildren();
		if (!children.contains(pane)) {
			children.add(pane);
			childrenSameWidth.add(pane);
		}
	}

	@Override
	protected void layoutChildren() {

		int count = 0;
		for(var n : childrenSameWidth) {
			if (n.isManaged()) {
				count++;
			}
		}

		// Example: width 400, insets 10 on each side, spacing 10 and three managed pooled panes
		// give (400 - 20 - 20) / 3 = 120 each.
		double spacingTotal = (count > 1) ? getSpacing() * (count - 1) : 0;
		double width = (count == 0) ? 0 : Math.max(0, getWidth() - getInsets().getLeft() - getInsets().getRight() - spacingTotal) / count;

		for(var n : childrenSameWidth) {
			if (n instanceof Region region) {
				if (n.isManaged()) {
					region.setPrefWidth(width);
				} else {
					region.setPrefWidth(Region.USE_COMPUTED_SIZE);
				}
			}
		}

		super.layoutChildren();
	}
}
