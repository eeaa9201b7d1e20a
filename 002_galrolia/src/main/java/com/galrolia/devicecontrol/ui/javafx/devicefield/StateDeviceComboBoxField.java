/*
 * Presents a device's list of states as a combo box of driver-side strings, each displayed through
 * the device's converter. A specification change refills the items and re-reads the selection.
 * After synchronizeWithDevice, a user selection is written to the device and a device change is
 * pulled back on the FX thread, with the inherited listener-disabled flag blocking echoes. clear
 * detaches the specification listener.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.devicecontrol.control.device.DeviceDriverValueConverter;
import com.galrolia.devicecontrol.control.device.StateDevice;
import com.galrolia.devicecontrol.ui.javafx.utils.FxSafeRunner;
import com.galrolia.utils.fx.widgets.InscComboBox;

import javafx.beans.InvalidationListener;
import javafx.scene.Node;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tooltip;
import javafx.util.Callback;

public class StateDeviceComboBoxField extends DeviceField<StateDevice> {

	/**
	 * An item equal to this text is shown disabled, so it cannot be picked from the list.
	 */
	static final String NO_ELEMENT = "NO";
	InscComboBox<String> cb = new InscComboBox<>();
	private Runnable valuesListUpdater = () -> FxSafeRunner.runSafe(() -> updateItems());
	private Runnable deviceListener;
	private InvalidationListener fieldListener;

	public StateDeviceComboBoxField(StateDevice device) {
		super(device);
		updateItems();
		cb.setName(device.toString());
		cb.valueProperty().addListener((obs, o, n) -> valueListeners.run());
		Callback<ListView<String>, ListCell<String>> cellsFactory = lv -> {

			ListCell<String> listCell = new ListCell<String>() {
				@Override
				public void updateItem(String item, boolean empty) {
					super.updateItem(item, empty);
					if (item != null) {
						// Setting text and disabled state only occurs for a non-null item
						this.setText(convertToDisplayValue(item));
						this.setDisable(NO_ELEMENT.equals(item));
					}
				}
			};
			listCell.setPrefHeight(42);
			return listCell;
		};
		cb.setCellFactory(cellsFactory);
		// The button cell comes from the same factory, so the selected value shows the converted
		// text as well. The list view argument is not used.
		cb.setButtonCell(cellsFactory.call(null));

		// The decision is made once at construction: a tooltip is installed only when the device
		// has none and the current value converts to non-null text. It is then updated on every
		// value change.
		if(device.getToolTip() == null && convertToDisplayValue(cb.getValue()) != null) {
			Tooltip valueTooltip = new Tooltip(convertToDisplayValue(cb.getValue()));
			Tooltip.install(getFieldNodeImpl(), valueTooltip);
			valueListeners.add(() -> valueTooltip.setText(convertToDisplayValue(cb.getValue())));
		}

		device.addSpecificationListener(valuesListUpdater );
		updateReadOnly();
	}

	protected String convertToDisplayValue(final String item) {
		// With a converter, the driver value is converted to a local value and stringified, giving
		// null if the conversion yields null. Without a converter, the item is returned as is.
		DeviceDriverValueConverter converter = this.device.getConverter();
		String res = null;
		if(converter != null) {
			Object localVal = converter.convertDriverToLocal(item);
			if(localVal != null)
				res = String.valueOf(localVal);
		}else
			res = item;
		return res;
	}

	private void updateItems() {
		// Items are reset only when the list differs. setAll runs with listeners disabled, so the
		// selection change it causes is not written to the device. The device value is then
		// re-read to restore the selection.
		if(!cb.getItems().equals(device.getValues())) {
			try {
				setListenerDisabled(true);
				cb.getItems().setAll(device.getValues());
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				setListenerDisabled(false);
			}
			onDeviceValueChanged();
		}
	}

	@Override
	public Object getValue() {
		return cb.getValue();
	}

	public String toString() {
		return cb.getValue();
	}

	@Override
	public Node getFieldNodeImpl() {
		return cb;
	}

	@Override
	public void setValue(Object obj) {
		String val = null;
		if(obj != null) {
			val = String.valueOf(obj);
		}
		// Values that are not among the items are ignored, null included unless the list contains
		// null.
		if(cb.getItems().contains(val)) {
			cb.setValue(val);
		}
	}

	@Override
	public void synchronizeWithDevice() {
		super.synchronizeWithDevice();
		this.fieldListener = obs -> {
			if(!isListenerDisabled()) {
				setListenerDisabled(true);
				try {
					device.setValue(cb.getValue());
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				setListenerDisabled(false);
			}
		};
		// Device notifications may come from other threads, so they are routed through
		// FxSafeRunner.
		this.deviceListener = () -> FxSafeRunner.runSafe(() -> onDeviceValueChanged());
		cb.valueProperty().addListener(fieldListener);
		device.addValueListener(deviceListener);
	}

	private void onDeviceValueChanged() {
		if(!isListenerDisabled()) {
			setListenerDisabled(true);
			cb.setValue(device.getValue());
			setListenerDisabled(false);
		}
	}

	@Override
	public void clearSynchronization() {
		super.clearSynchronization();
		if(deviceListener != null) {
			device.removeValueListener(deviceListener);
		}
		if(fieldListener != null) {
			cb.valueProperty().removeListener(fieldListener);
		}
	}

	@Override
	public void clear() {
		super.clear();
		this.device.removeSpecificationListener(valuesListUpdater);
	}

}
