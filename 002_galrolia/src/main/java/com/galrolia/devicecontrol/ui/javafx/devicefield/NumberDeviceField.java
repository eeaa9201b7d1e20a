/*
 * Number field for a plain NumberDevice; read-only state is recomputed once the spinner exists,
 * after the superclass constructors.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.devicecontrol.control.device.NumberDevice;

public class NumberDeviceField extends GenericDeviceNumberField<NumberDevice> {

	public NumberDeviceField(NumberDevice device, double min, double max, double step, String numberFormat) {
		super(device, min, max, step, numberFormat);
		updateReadOnly();
	}

}
