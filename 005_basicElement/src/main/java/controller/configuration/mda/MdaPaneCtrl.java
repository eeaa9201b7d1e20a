/*
 * Base class for each acquisition dimension pane controller. It owns a TitledPaneHeaderCtrl that
 * keeps activation, order, expansion and the dimension-OK flag, and binds header, titled pane and
 * its own properties together. Collapsing a pane runs checkDimension and refreshes the info text,
 * which the header shows only while collapsed. Subclasses supply the summary type T, a default
 * name, validation, summary building and reset; update passes on only summaries of that type.
 */
package controller.configuration.mda;

import basicElement.mda.summary.DimensionSummary;

import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.List;

import javafx.beans.binding.BooleanExpression;
import javafx.beans.binding.NumberBinding;
import javafx.beans.binding.When;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.beans.value.ObservableStringValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import view.GlobalBackground;
import view.configuration.mda.MdaPane;

public abstract class MdaPaneCtrl<T> extends ImageDisplayerBaseCtrl implements VisualElement {
	
	private TitledPaneHeaderCtrl headerCtrl;
			
	private Integer errorMessageIndex;
	private MdaPane view;
	
	private NumberBinding realImageNumberProperty;
	

	private boolean ignored = false;
	
	private boolean orderable;
	
	BooleanProperty dimensionUsed = new SimpleBooleanProperty();
	BooleanProperty isValidated = new SimpleBooleanProperty(false);
	
	private StringProperty infoPane = new SimpleStringProperty();

	private ReadOnlyStringWrapper name = new ReadOnlyStringWrapper();

	
	private Class<T> clazz;
	private IntegerProperty imageNb = new SimpleIntegerProperty();

	public MdaPaneCtrl(Class<T> clazz, MdaPane view, List<MdaPaneCtrl<?>> allPaneCtrl, boolean orderable){
		// The header is created first because setActivated, movableProperty and the bindings below
		// all go through it.
		this.headerCtrl = new TitledPaneHeaderCtrl(view.getHeader(), view.getTitledPane(), this, allPaneCtrl);
		this.view = view;
		
		this.clazz = clazz;
		
		setActivated(true);
		movableProperty().set(false);
		
		
		this.addListener(view.getTitledPane().expandedProperty(), (observable, oldValue, newValue) -> {
			if(!newValue) {
				checkDimension();
				updateInfoPaneString(infoPane);
			}
		});
		
		
		//Activation
		this.addListener(headerCtrl.isActivedProperty(), (observable, oldValue, newValue)->{
			updateInfoPaneString(infoPane);
			updateErrorMessage();
		});
		
		
		// The header shows the info text only while the pane is collapsed, and an empty string
		// while it is expanded.
		headerCtrl.infoPaneProperty().bind(new When(view.getTitledPane().expandedProperty()).then("").otherwise(infoPane));
		
		this.addListener(headerCtrl.isDimensionOkProperty(), (observable, oldValue, newValue)->{
			updateErrorMessage();
		});
		
		
		// An inactive pane counts as one image. For example, with imageNb 5 the binding gives 5
		// when active and 1 when not.
		realImageNumberProperty = new When(headerCtrl.isActivedProperty()).then(imageNbProperty()).otherwise(1);
		
		final IntegerProperty imageNbProperty = imageNbProperty();
		
		// An inactive pane is always OK; an active one also needs to be validated and have at
		// least one image. So active, validated and imageNb 0 gives false.
		headerCtrl.isDimensionOkProperty().bind(headerCtrl.isActivedProperty().and(isValidated).and(imageNbProperty.greaterThan(0)).or(headerCtrl.isActivedProperty().not()));

		this.orderable = orderable;
		// getDefaultName runs here, before subclass constructors, so an override must not rely on
		// instance fields.
		setName(getDefaultName());
		
	}
	
	protected abstract String getDefaultName();
	
	private void updateErrorMessage() {
	}
	
	/**
	 * A summary of type T updates the pane first. Any DimensionSummary then sets the name, with
	 * null or blank names falling back to the default.
	 */
	public void update(Object summary) {
		
		if(summary != null && clazz.isInstance(summary)) {
			updateImpl(clazz.cast(summary));
		}
		if(summary instanceof DimensionSummary) {
			setName(((DimensionSummary)summary).getName());
		}
		
	}

	protected abstract void updateImpl(T summary);
	
	
	
	public boolean isActived() {
		return headerCtrl.isActived();
	}
	
	public void setActivated(boolean activated) {
		headerCtrl.setActived(activated);
	}
	
	public int getOrder() {
		return headerCtrl.getOrder();
	}
	
	public void setOrder(int order) {
		headerCtrl.setOrder(order);
	}
	
	public void setOnValidation(EventHandler<ActionEvent> action) {
		view.getValidateBtn().setOnAction(action);
	}
	
	
	
	public BooleanProperty isValidateProperty() {
		return isValidated;
	}
	
	public BooleanProperty activatedProperty() {
		return view.getHeader().activate.activatedProperty();
	}
	

	
	public BooleanProperty dimensionOkProperty() {
		return headerCtrl.isDimensionOkProperty();
	}
	
	public boolean isDimensionOk() {
		return dimensionOkProperty().get();
	}
	
	public int getRealImageNumber() {
		// An ignored pane counts as one image even if its header is still active.
		if(ignored || !headerCtrl.isActived()) return 1;
		return imageNbProperty().get();
	}
	
	public NumberBinding realImageNumberProperty() {
		return realImageNumberProperty;
	}
	
	
	public BooleanExpression isActivedProperty() {
		return headerCtrl.isActivedProperty();
	}
	
	public ObservableStringValue getDefaultBinding() {
		return headerCtrl.getDefaultBinding();
	}
	
	public BooleanProperty movableProperty() {
		return headerCtrl.movableProperty();
	}
	
	public void setVariableImageNumber(boolean isVariable) {
		headerCtrl.setVariableImageNumber(isVariable);
	}
	
	/**
	 * Ignoring deactivates the header, but un-ignoring leaves activation as it is.
	 */
	public void setIgnored(boolean ignore) {
		this.ignored  = ignore;
		if(ignore) {
			headerCtrl.setActived(! ignore);
		}
	}
	
	public boolean isIgnored() {
		
		return ignored;
	}
	
	public boolean isOrderable() {
		return orderable;
	}
	

	/**
	 * Non-orderable panes keep the false set in the constructor.
	 */
	public void bindMovableProperty(BooleanProperty binder) {
		if(orderable)
			movableProperty().bind(binder);
	}
	

	public abstract void checkDimension();
	
	
	public abstract String getErrorMessage();


	public abstract T getSummary(boolean isUsed, boolean saveProject);

	public abstract void reset();
	
	public final String getName() {
		return name.get();
	}

	
	public final ReadOnlyStringProperty nameProperty() {
		return name.getReadOnlyProperty();
	}
	
	
	/**
	 * A blank name such as "  " falls back to the default, so the name is never empty unless the
	 * default itself is.
	 */
	protected final void setName(String name) {

		if(name != null && !name.trim().isEmpty())
			this.name.set(name);
		else
			this.name.set(getDefaultName());
	}
	
	

	public void close() {
		headerCtrl.close();
	}

	
	@Override
	public MdaPane getView() {
		return view;
	}
	
	
	
	public final IntegerProperty imageNbProperty() {
		return imageNb;
	}
	
	

	protected void updateInfoPaneString(StringProperty infoPane) {
		
	}
	
	

	public void expand() {
		expand(true);
		
	}
	
	
	
	public void expand(boolean animate) {
		headerCtrl.expand(animate);
	}
	
	public boolean isExpanded() {
		return headerCtrl.isExpanded();
	}
	
	/**
	 * Removes the info message only when an index was recorded, clears the view and the base
	 * class, then removes the validate button handler.
	 */
	@Override
	public void clear() {
		if(errorMessageIndex != null)
			GlobalBackground.removeInfoMessage(errorMessageIndex);
		view.clear();
		super.clear();
		setOnValidation(null);
	}
	
	
	/**
	 * String conversion of a pane gives its current display name.
	 */
	@Override
	public final String toString() {
		return getName();
	}
}
