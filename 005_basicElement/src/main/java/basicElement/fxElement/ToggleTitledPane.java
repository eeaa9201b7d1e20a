/*
 * Shows a header row above a collapsible TitledPane: a title, an optional custom header node, a
 * spacer and an edit button that flips expansion. The pane's expanded state serves as the Toggle
 * selected state. Expanding selects this pane in its ToggleGroup, and JavaFX's ToggleGroup then
 * deselects, and so collapses, the previously selected pane. A listener on the group property
 * moves this pane between groups' toggle lists. While collapsed, the pane's content is hidden and
 * takes no layout space.
 */
package basicElement.fxElement;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.css.PseudoClass;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TitledPane;
import javafx.scene.control.Toggle;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

import org.kordamp.ikonli.ionicons.Ionicons;
import org.kordamp.ikonli.javafx.FontIcon;

import utils.Utilities;

public class ToggleTitledPane extends VBox implements Toggle{

	private static final PseudoClass EXPANDED_PSEUDO_CLASS = PseudoClass.getPseudoClass("expanded");
	private ObjectProperty<ToggleGroup> toggleGroup = new SimpleObjectProperty<ToggleGroup>();
	private TitledPane titledPane = new TitledPane();
	private Text title = new Text();
	private Group headerContainer = new Group();

	public ToggleTitledPane() {
		// Leaving the old group and joining the new one keeps group membership tied to this
		// property. The contains check stops the pane from being added twice.
		toggleGroup.addListener((ChangeListener<ToggleGroup>) (obs, ov, nv) -> {
			if (ov != null)
				ov.getToggles().remove(ToggleTitledPane.this);
			if (nv != null && !nv.getToggles().contains(ToggleTitledPane.this))
				nv.getToggles().add(ToggleTitledPane.this);
		});

		// Selection is cleared only when this pane is the current one, so collapsing it never
		// clears a selection held by another pane.
		titledPane.expandedProperty().addListener((ChangeListener<Boolean>) (obs, ov, nv) -> {
			ToggleGroup tg = getToggleGroup();
			if (tg != null) {
				if (nv) {
					tg.selectToggle(ToggleTitledPane.this);
				} else if (tg.getSelectedToggle() == ToggleTitledPane.this) {
					tg.selectToggle(null);
				}
			}
		});

		Button editBtn = new Button(null,new FontIcon(Ionicons.ION_EDIT));
		editBtn.setOnAction(e->{
			titledPane.setExpanded(!titledPane.isExpanded());
		});

		titledPane.setExpanded(false);
		// Drives the CSS :expanded pseudo-class so stylesheets can restyle the whole component.
		titledPane.expandedProperty().addListener(e->
			pseudoClassStateChanged(EXPANDED_PSEUDO_CLASS, titledPane.isExpanded()));
		// With managed bound too, a collapsed pane leaves no empty gap in the VBox.
		titledPane.visibleProperty().bind(titledPane.expandedProperty());
		titledPane.managedProperty().bind(titledPane.expandedProperty());

		title.getStyleClass().add("dimensionTitle");
		editBtn.getStyleClass().add("button-edit-elem");

		HBox titledPaneHeader = new HBox(title,headerContainer,Utilities.generateHSpacer(),editBtn);
		titledPaneHeader.getStyleClass().add("titledPaneHeader");

		getStyleClass().add("titledPane");
		getChildren().addAll(titledPaneHeader,titledPane);
	}

	/**
	 * A null content hides the whole component, header included, and removes it from layout.
	 */
	public void setRoot(Node content) {
		titledPane.setContent(content);
		setVisible(content != null);
		setManaged(content != null);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}

	public void openPane(){
		titledPane.setExpanded(true);
	}
	public void closePane(){
		titledPane.setExpanded(false);
	}

	@Override
	public ToggleGroup getToggleGroup() {
		return toggleGroup.get();
	}

	@Override
	public void setToggleGroup(ToggleGroup toggleGroup) {
		this.toggleGroup.set(toggleGroup);
	}
	@Override
	public ObjectProperty<ToggleGroup> toggleGroupProperty() {
		return toggleGroup;
	}

	@Override
	public boolean isSelected() {
		return titledPane.isExpanded();
	}

	/**
	 * Routing selection through expansion means group-driven deselection goes through the same
	 * expanded listener.
	 */
	@Override
	public void setSelected(boolean selected) {
		titledPane.setExpanded(selected);
	}

	@Override
	public BooleanProperty selectedProperty() {
		return titledPane.expandedProperty();
	}

	public void setHeader(Node header) {
		if(header ==null) {
			headerContainer.getChildren().clear();
		}else {
			// setAll replaces any earlier header node, so at most one is shown.
			headerContainer.getChildren().setAll(header);
		}
	}
}
