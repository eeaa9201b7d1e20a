/*
 * UI-wide context that device fields query for expert and admin mode flags, per-device unit
 * converter properties, slider go-to buttons and device lookup by sub-device id.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.display.NumberDeviceUnitType;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.unit.UnitConverter;
import com.galrolia.devicecontrol.ui.javafx.utils.SliderCustomConverter;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

public interface DisplayContext {
	
	public ObservableValue<? extends Boolean> expertModeProperty();
	public ObservableValue<? extends Boolean> adminModeProperty();
	/**
	 * A context with no admin-mode property is treated as not in admin mode.
	 */
	public default boolean isAdminMode() {
		ObservableValue<? extends Boolean> adminMode = adminModeProperty();
		if (adminMode != null) {
			return adminMode.getValue();
		} else {
			return false;
		}
	}
	public ObservableList<SliderCustomConverter.SliderButtonGoto> getSliderCustomButton(String id, List<SubDeviceId> ids);
	public ObjectProperty<UnitConverter> unitProperty(SubDeviceId id, NumberDeviceUnitType unitType);
	public <T extends Device> T getDevice(Class<T> clazz, SubDeviceId id);
	public Device getDevice(SubDeviceId id);

}
