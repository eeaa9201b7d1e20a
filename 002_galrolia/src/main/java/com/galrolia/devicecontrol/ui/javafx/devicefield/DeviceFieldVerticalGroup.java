/*
 * Stacks the label-and-field boxes of several device fields vertically beside a vertical
 * separator. The whole group hides itself, and leaves layout, whenever none of those boxes is
 * visible, as happens when all of them are expert-only and expert mode is off.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.Separator;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

public class DeviceFieldVerticalGroup extends HBox {
	
	private List<Node> fieldNodes = new ArrayList<>();
	private VBox fieldsContainer = new VBox();
	
	public DeviceFieldVerticalGroup(List<DeviceField<?>> fields) {
		for (DeviceField<?> field : fields) {
			Node fieldNode = field.getLabelAndFieldNode();
			// Each box's visibility change recomputes the group's visibility.
			fieldNode.visibleProperty().addListener((obs, ov, nv) -> updateVisibility());
			fieldsContainer.getChildren().add(fieldNode);
			fieldNodes.add(fieldNode);
		}
		Separator separator = new Separator(Orientation.VERTICAL);
		getChildren().addAll(separator, fieldsContainer);
		fieldsContainer.getStyleClass().add("deviceFieldContainer");
		getStyleClass().add("deviceFieldVerticalGroup");
		// Initial evaluation is needed because the listeners fire only on later changes.
		updateVisibility();
	}
	
	/**
	 * The group is visible if at least one box is visible; an empty field list leaves the group
	 * hidden.
	 */
	private void updateVisibility() {
		boolean visible = false;
		for (Node node : fieldNodes) {
			visible |= node.isVisible();
		}
		setVisible(visible);
		setManaged(visible);
	}

}
