/*
 * Binds a typed value to a JavaFX node and converts it to and from text.
 */
package com.galrolia.devicecontrol.control.device;

import javafx.scene.Node;

public interface DeviceMacroField<T> {
	T getFieldValue();
	void setFieldValue(T newValue);
	
	Node getFxNode();
	
	T fromString(String str);
	String toString(T value);
}
