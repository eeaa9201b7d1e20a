/*
 * Subdevice with no hardware behind it: its value lives in an in-memory vector, and checkValue
 * does nothing.
 */
package com.galrolia.devicecontrol.control.manager;

import com.galrolia.api.AbstractSubDevice;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.UCharVector;

public class EmulatedSubDevice extends AbstractSubDevice {

	private UCharVector data;
	
	public EmulatedSubDevice(SubDeviceId subDeviceId) {
		super(subDeviceId);
		data = new UCharVector();
	}
	
	@Override
	public void setValue(UCharVector data) {
		// Needed because clearing first would also empty the source before the copy.
		if (data == this.data) {
			return;
		}
		this.data.clear();
		this.data.addAll(data);
		
	}

	@Override
	public void checkValue() {
		
	}

	@Override
	public UCharVector getValue() {
		return data;
	}

}
