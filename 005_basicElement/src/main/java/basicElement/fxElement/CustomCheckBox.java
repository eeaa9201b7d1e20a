/*
 * A clickable graphic, either an icon or any node, that acts as a toggle. Each mouse click flips a
 * boolean property. Every change of that property sets exactly one of the "selected" and
 * "unselected" CSS pseudo-classes, so stylesheets can restyle the graphic for each state.
 */
package basicElement.fxElement;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.css.PseudoClass;
import javafx.scene.Group;
import javafx.scene.Node;

import org.kordamp.ikonli.Ikon;
import org.kordamp.ikonli.javafx.FontIcon;

public class CustomCheckBox extends Group {

	private static final PseudoClass SELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("selected");
	private static final PseudoClass UNSELECTED_PSEUDO_CLASS = PseudoClass.getPseudoClass("unselected");
	
	SimpleBooleanProperty selected = new SimpleBooleanProperty();
	
	public CustomCheckBox(Ikon icon) {
		this(icon, false);
	}

	public CustomCheckBox(Ikon icon, boolean selected) {
		getChildren().add(new FontIcon(icon));
		initialize(selected);
	}

	public CustomCheckBox(Node node) {
		this(node, false);		
	}
	
	public CustomCheckBox(Node node, boolean selected) {
		getChildren().add(node);
		initialize(selected);
	}
	
	/**
	 * The listener is added after the first set, so it does not fire during setup. The explicit
	 * updatePseudoClass call then applies the starting state.
	 */
	private void initialize(boolean selected) {
		this.selected.set(selected);
		this.selected.addListener((obs,ov,nv) -> updatePseudoClass());
		setOnMouseClicked(e -> this.selected.set(!this.selected.get()));
		updatePseudoClass();
	}

	/**
	 * Swaps the graphic while keeping the selected state and the click toggle.
	 */
	public void setNode(Node node) {
		getChildren().setAll(node);		
	}

	private void updatePseudoClass() {
		pseudoClassStateChanged(SELECTED_PSEUDO_CLASS, selected.get());
		pseudoClassStateChanged(UNSELECTED_PSEUDO_CLASS, !selected.get());
	}
	
	public BooleanProperty selectedProperty() {
		return selected;
	}
	
	public void setSelected(Boolean nv) {
		this.selected.set(nv);
	}
}
