/*
 * Drives the header of one dimension's titled pane by binding its title, image count, edit button
 * and validation icon to the dimension controller. The header's activation toggle is the source of
 * truth: it disables the pane, marks the dimension used and makes the count show "0" while
 * inactive. expand and close make the pane collapsible only around each state change, so users
 * cannot toggle it directly. Only one pane in the shared list stays open, because expanding one
 * closes the others.
 */
package controller.configuration.mda;

import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.StringBinding;
import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.css.PseudoClass;
import javafx.scene.control.TitledPane;

import view.configuration.mda.TitledPaneHeader;

public class TitledPaneHeaderCtrl {
	TitledPaneHeader view;
	MdaPaneCtrl<?> dimensionCtrl;
	TitledPane pane;
	List<MdaPaneCtrl<?>> allPaneCtrl;
	private int order;
	
	private BooleanProperty dimensionOk = new SimpleBooleanProperty();
	private StringBinding defaultBinding;
	
	private static final PseudoClass EXPANDED_PSEUDO_CLASS = PseudoClass.getPseudoClass("expanded");
	
	public TitledPaneHeaderCtrl(TitledPaneHeader view, TitledPane pane, MdaPaneCtrl<?> mdaPaneCtrl, List<MdaPaneCtrl<?>> allPaneCtrl) {
		this.view = view;
		view.setCtrl(this);
		this.dimensionCtrl = mdaPaneCtrl;
		this.pane = pane;
		this.allPaneCtrl = allPaneCtrl;
		// Example: while active with an image number of 12 the header shows "12"; while inactive
		// it shows "0".
		defaultBinding = new When(isActivedProperty()).then(mdaPaneCtrl.imageNbProperty().asString()).otherwise("0");
		
		view.imageNumber.textProperty().bind(defaultBinding);
		
		view.edit.setOnAction(event -> {
			// Editing clears validation before expanding, so the dimension has to be validated
			// again.
			mdaPaneCtrl.isValidated.set(false);
			expand();
		});
		pane.disableProperty().bind(view.activate.activatedProperty().not());
		mdaPaneCtrl.dimensionUsed.bind(view.activate.activatedProperty());
		
		// Edit is usable only while the dimension is active and its pane is collapsed, and it is
		// hidden once the pane is expanded.
		view.edit.disableProperty().bind(view.activate.activatedProperty().not().or(pane.expandedProperty()));
		view.edit.visibleProperty().bind(pane.expandedProperty().not());
		
		pane.expandedProperty().addListener((InvalidationListener)e -> view.pseudoClassStateChanged(EXPANDED_PSEUDO_CLASS, pane.expandedProperty().get()));
		view.title.textProperty().bind(mdaPaneCtrl.nameProperty());
		view.validateIcon.visibleProperty().bind(dimensionOk);
		
		// The listener below fires only on changes, so the title's initial expanded state is set
		// here first.
		view.title.pseudoClassStateChanged(EXPANDED_PSEUDO_CLASS, pane.isExpanded());
		pane.expandedProperty().addListener((obs, ov, nv) ->
		view.title.pseudoClassStateChanged(EXPANDED_PSEUDO_CLASS, nv));
	}
	
	public void expand() {
		expand(true);
	}
	
	public void expand(boolean animate) {
		pane.setCollapsible(true); //Pane is made collapsible only while its expanded state is changed
		pane.setAnimated(animate);
		pane.setExpanded(true);
		pane.setCollapsible(false);
		
		// Other dimensions are found by identity, and each one except this one is closed.
		for(MdaPaneCtrl<?> other : allPaneCtrl) {
			if(other != dimensionCtrl)
				other.close();
		}
	}
	
	public boolean isExpanded() {
		return pane.isExpanded();
	}
	
	public void close() {
		//Pane is made collapsible only while its expanded state is changed
		pane.setCollapsible(true);
		pane.setExpanded(false);
		pane.setCollapsible(false);
	}
	
	public void setOrder(int i) {
		order = i;
		// The order is zero-based, but the rank label is one-based, e.g. 0 shows "1. ".
		view.rank.setText((i + 1) + ". ");
	}
	
	public int getOrder() {
		return order;
	}
	
	public boolean isActived() {
		return view.activate.activatedProperty().get();
	}
	
	public BooleanProperty isActivedProperty() {
		return view.activate.activatedProperty();
	}
	
	public BooleanProperty movableProperty() {
		return view.movable;
	}
	
	public BooleanProperty isDimensionOkProperty() { return dimensionOk; }

	public void setActived(boolean b) {
		view.activate.setActive(b);
	}

	public StringBinding getDefaultBinding() {
		return defaultBinding;
	}

	public void setVariableImageNumber(boolean isVariableStep) {
		// The text property must be unbound before setText can replace the count with "Var." for
		// variable steps.
		view.imageNumber.textProperty().unbind();
		if(isVariableStep) {
			view.imageNumber.setText("Var.");
		}else{
			view.imageNumber.textProperty().bind(defaultBinding);
		}
	}

	public StringProperty infoPaneProperty() {
		return view.info.textProperty();
	}

	public void disableAllButThis() {
		for(MdaPaneCtrl<?> paneCtrl : allPaneCtrl) {
			// Activates this controller's dimension and deactivates every other one in the shared
			// list.
			paneCtrl.setActivated(paneCtrl == dimensionCtrl);
		}
	}
}
