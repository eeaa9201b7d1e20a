/*
 * Base for JavaFX widgets tied to a SetGetDevice. Subclasses supply the input node; this class
 * binds that node's disable state to a used flag and a read-only flag. The read-only flag is
 * derived from the device's writability and disabled state plus a local override.
 * getLabelAndFieldNode wraps the input in a box with either a checkbox bound to used or a plain
 * label, with tooltip, unit-aware name and expert-mode visibility. A specification listener
 * registered at construction keeps the read-only flag current until clear removes it.
 * synchronizeWithDevice copies the device value into the field while the listenerDisabled guard is
 * set.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.config.iis.ChannelElement;
import com.galrolia.devicecontrol.control.device.SetGetDevice;
import com.galrolia.devicecontrol.ui.javafx.utils.FxSafeRunner;
import com.galrolia.devicecontrol.ui.javafx.utils.LengthUnitUtils;
import com.galrolia.utils.consumer.RunnableList;
import com.galrolia.utils.fx.widgets.InscCheckBox;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.HBox;

public abstract class DeviceField<T extends SetGetDevice> {
	
	/**
	 * Whether the field takes part; when false the input node is disabled, and getChannelElement
	 * reports the flag.
	 */
	protected BooleanProperty used = new SimpleBooleanProperty(true);
	protected BooleanProperty readOnly = new SimpleBooleanProperty(false);
	/**
	 * UI-side lock set through setDisable, combined with the device's own state in updateReadOnly.
	 */
	private boolean disable = false;
	
	protected final T device;
	
	/**
	 * Re-entrancy guard that subclasses check so a value copied in one direction does not bounce
	 * back the other way.
	 */
	private boolean listenerDisabled = false;
	
	/**
	 * Kept as one instance so that clear can remove exactly the listener registered in the
	 * constructor.
	 */
	private Runnable readOnlyUpdater = () -> FxSafeRunner.runSafe(() -> {updateReadOnly();});
	protected final RunnableList usedListeners = new RunnableList();
	protected final RunnableList valueListeners = new RunnableList();
	
	private boolean usedCheckBoxShown = true;
	
	public DeviceField(T device) {
		this.device = device;
		used.set(true);
		// Toggling used recomputes read-only state before notifying used listeners; value
		// listeners are not run here.
		used.addListener((obs, ov, nv) -> {
			updateReadOnly();
			usedListeners.run();
		});
		device.addSpecificationListener(readOnlyUpdater);
	}
	
	/**
	 * Read-only when the device is not writable, the device is disabled, or setDisable(true) was
	 * called. It does nothing while getFieldNode returns null, for example inside this constructor
	 * before the subclass has built its node.
	 */
	protected void updateReadOnly() {
		Node fieldNode = getFieldNode();
		if (fieldNode != null) {
			readOnly.set(!device.isWritable() || device.isDisabled() || disable);
		}
	}
	
	public void setDisable(boolean disable) {
		this.disable = disable;
		updateReadOnly();
	}
	
	/**
	 * Builds a new container on every call. Without a field node it returns an empty, unmanaged
	 * box that takes no layout space.
	 */
	public final Node getLabelAndFieldNode() {
		HBox node = new HBox();
		node.getStyleClass().add("deviceField");
		Node field = getFieldNode();
		node.setManaged(field != null);
		if (field != null) {
			Node text = null;
			StringProperty nameProp = null;
			String name = null;
				
			// A checkbox appears for devices visible in channels unless it was turned off through
			// setUsedCheckBoxShown; it carries the name only when a label is displayed.
			if (device.isVisibleInChannels() && usedCheckBoxShown) {
				name = isLabelDisplayed() ? device.getName() : null;
				text = new InscCheckBox(name);
				nameProp = ((CheckBox) text).textProperty();
				((CheckBox) text).selectedProperty().bindBidirectional(used);
				if (isLabelDisplayed()) {
					text.getStyleClass().add("name-checkbox");
				}
			} else if (isLabelDisplayed()) {
				name = device.getName();
				text = new Label(device.getName());
				nameProp = ((Label) text).textProperty();
				if (!used.isBound()) {
					used.set(true);
				}
				text.getStyleClass().add("name-label");
			}
			if (name != null && nameProp != null) {
				LengthUnitUtils.bindUnit(device.getUnitProperty(), name, nameProp);
			}
			if (text != null) {
				// The tooltip is installed only for non-blank text, using the trimmed string.
				if (device.getToolTip() != null && (!device.getToolTip().trim().isEmpty())) {
					Tooltip.install(text, new Tooltip(device.getToolTip().trim()));
				}
				node.getChildren().add(text);
			}
			
			node.getChildren().add(field);
			node.getStyleClass().add("fieldContainer");
			if (getAdditionalStyleClass() != null) {
				node.getStyleClass().add(getAdditionalStyleClass());
			}
			// Binding both managed and visible means expert-only fields leave the layout entirely
			// while expert mode is off.
			if (device.isExpertMode()) {
				node.managedProperty().bind(getDisplayContext().expertModeProperty());
				node.visibleProperty().bind(getDisplayContext().expertModeProperty());
			}
			// Only the container is forced enabled; the input node's own disable binding still
			// reflects the read-only state.
			if (!device.isWritable()) {
				node.setDisable(false);
			}
		}
		return node;
	}

	protected final DisplayContext getDisplayContext() {
		return device.getDisplayContext();
	}
	
	public String getDeviceName() {
		return device.getName();
	}
	
	protected boolean isLabelDisplayed() {
		return device.getName() != null && !device.getName().trim().isEmpty();
	}
	
	protected String getAdditionalStyleClass() {
		return null;
	}
	
	public boolean isUsed() {
		return used.get();
	}
	
	/**
	 * Ignored while used is bound, since setting a bound property would throw.
	 */
	public void setUsed(boolean isUsed) {
		if (!used.isBound()) {
			used.set(isUsed);
		}
	}
	
	public BooleanProperty usedProperty() {
		return used;
	}
	
	public abstract Object getValue();
	
	public abstract void setValue(Object obj);
	
	/**
	 * The disable binding is applied on every call; both shown subclasses return the same node, so
	 * each call rebinds it.
	 */
	public final Node getFieldNode() {
		Node node = getFieldNodeImpl();
		if (node != null) {
			node.disableProperty().bind(used.not().or(readOnly));
		}
		return node;
	}
	
	public abstract Node getFieldNodeImpl();
	
	@Override
	public String toString() {
		return getValue().toString();
	}
	
	/**
	 * The guard is set around setValue so subclass listeners skip writing the copied value back to
	 * the device.
	 */
	public void synchronizeWithDevice() {
		setListenerDisabled(true);
		setValue(device.getValue());
		setListenerDisabled(false);
	}
	
	protected void clearSynchronization() {}
	
	/**
	 * Runs the subclass hook first, then drops the specification listener and used listeners.
	 */
	public void clear() {
		clearSynchronization();
		device.removeSpecificationListener(readOnlyUpdater);
		usedListeners.clear();
	}

	public T getDevice() {
		return device;
	}
	
	/**
	 * Snapshot of the device identifier, the current field value and the used flag.
	 */
	public final ChannelElement getChannelElement() {
		return new ChannelElement(device.getIdentifier(), getValue(), isUsed());
	}
	
	/**
	 * The same runnable is registered for both used and value changes; removeListener undoes both.
	 */
	public final void addListener(Runnable r) {
		addUsedListener(r);
		addValueListener(r);
	}
	
	public final void addUsedListener(Runnable r) {
		usedListeners.add(r);
	}
	
	public final void addValueListener(Runnable r) {
		valueListeners.add(r);
	}
	
	public final void removeListener(Runnable r) {
		removeUsedListener(r);
		removeValueListener(r);
	}
	
	public final void removeUsedListener(Runnable r) {
		usedListeners.remove(r);
	}
	
	public final void removeValueListener(Runnable r) {
		valueListeners.remove(r);
	}
	
	protected boolean isListenerDisabled() {
		return listenerDisabled;
	}
	
	protected void setListenerDisabled(boolean disabled) {
		listenerDisabled = disabled;
	}
	
	public void setUsedCheckBoxShown(boolean usedCheckBoxShown) {
		this.usedCheckBoxShown = usedCheckBoxShown;
	}

}
