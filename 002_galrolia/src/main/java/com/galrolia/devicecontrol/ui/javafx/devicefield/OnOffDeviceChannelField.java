/*
 * Maps a two-state device value onto a boolean property that subclasses supply: openValue maps to
 * true and closeValue to false. After synchronizeWithDevice, a boolean change pushes the mapped
 * value to the device, and a device change is pulled back through FxSafeRunner. The inherited
 * listener-disabled flag keeps each side from echoing the other's update.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.devicecontrol.control.device.SwitcherDevice;
import com.galrolia.devicecontrol.ui.javafx.utils.FxSafeRunner;

import javafx.beans.property.BooleanProperty;
import javafx.beans.value.ChangeListener;

public abstract class OnOffDeviceChannelField<T extends SwitcherDevice> extends DeviceField<T> {
	
	private final Object openValue;
	private final Object closeValue;
	private Runnable deviceListener;
	private ChangeListener<? super Boolean> fieldListener;
	
	public OnOffDeviceChannelField(T device, Object openValue, Object closeValue) {
		super(device);
		this.openValue = openValue;
		this.closeValue = closeValue;
	}
	
	protected final void updateDeviceValue() {
		if(!isListenerDisabled()) {
			setListenerDisabled(true);
			device.setValue(getValue());
			setListenerDisabled(false);
		}
	}
	
	protected final void updateFieldValue() {
		// Device listeners may fire outside the FX thread, so the property update is routed
		// through FxSafeRunner.
		FxSafeRunner.runSafe(() -> {
			if(!isListenerDisabled()) {
				setListenerDisabled(true);
				setValue(device.getValue());
				setListenerDisabled(false);
			}
		});
	}

	@Override
	public final void synchronizeWithDevice() {
		super.synchronizeWithDevice();
		fieldListener = (obs, ov, nv) -> {
			updateDeviceValue();
		};
		deviceListener =() -> {
			updateFieldValue();
		};
		this.booleanValueProperty().addListener(fieldListener);
		device.addValueListener(deviceListener);
	}

	@Override
	public final void clearSynchronization() {
		super.clearSynchronization();
		if(deviceListener != null) {
			device.removeValueListener(deviceListener);			
		}
		if(fieldListener != null) {
			this.booleanValueProperty().removeListener(fieldListener);
		}
	}

	protected final boolean getBooleanValue() {
		return booleanValueProperty().get();
	}

	protected final void setBooleanValue(boolean openned) {
		booleanValueProperty().set(openned);
	}
	
	protected abstract BooleanProperty booleanValueProperty();
	

	@Override
	public final void setValue(Object obj) {
		// openValue and closeValue must be non-null, because equals is called on them. Values
		// matching neither leave the boolean unchanged. openValue is checked first.
		if(openValue.equals(obj)) {
			setBooleanValue(true);
		}else if(closeValue.equals(obj)){
			setBooleanValue(false);
		}
	}

	@Override
	public final Object getValue() {
		return getBooleanValue() ? openValue : closeValue;
	}
}
