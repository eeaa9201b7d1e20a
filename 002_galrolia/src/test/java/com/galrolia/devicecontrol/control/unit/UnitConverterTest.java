/*
 * Builds camera exposure NumberDevices from JSON data with a TIME unit and a given conversion
 * factor, each handed a display context stub that serves a caller-owned unit property. The tests
 * change that property and read the device's unit property. TimeUnit conversions are also checked
 * directly: firmware values are in microseconds.
 */
package com.galrolia.devicecontrol.control.unit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.display.NumberDeviceUnitType;
import com.galrolia.config.iis.display.data.NumberDeviceData;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.ui.javafx.devicefield.DisplayContext;
import com.galrolia.devicecontrol.ui.javafx.utils.SliderCustomConverter.SliderButtonGoto;

import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/**
 * The unit a number device shows: the display context's unit chained with the device's
 * conversion factor, and the time units.
 */
class UnitConverterTest {

	/** A display context whose unit property for every device is the given one. */
	private static DisplayContext unitContext(ObjectProperty<UnitConverter> unit) {
		// The other members return null. unitProperty hands back the same property for any id and
		// unit type.
		return new DisplayContext() {
			@Override
			public ObservableValue<? extends Boolean> expertModeProperty() {
				return null;
			}

			@Override
			public ObservableValue<? extends Boolean> adminModeProperty() {
				return null;
			}

			@Override
			public ObservableList<SliderButtonGoto> getSliderCustomButton(String id, List<SubDeviceId> ids) {
				return null;
			}

			@Override
			public ObjectProperty<UnitConverter> unitProperty(SubDeviceId id, NumberDeviceUnitType unitType) {
				return unit;
			}

			@Override
			public <T extends Device> T getDevice(Class<T> clazz, SubDeviceId id) {
				return null;
			}

			@Override
			public Device getDevice(SubDeviceId id) {
				return null;
			}
		};
	}

	private static NumberDevice exposure(double conversionFactor, ObjectProperty<UnitConverter> unit) {
		// SubDeviceId is a nested object naming the device and the sub-device. Unit and
		// ConversionFactor set how values are converted.
		NumberDeviceData data = new NumberDeviceData(new JSONObject().put("SubDeviceId", new JSONObject().put("DeviceId", "Camera").put("SubDeviceId", "Exposure"))
				.put("Unit", "TIME").put("ConversionFactor", conversionFactor));
		// Shutter data, event dispatcher and device manager are null here.
		return new NumberDevice(data, null, null, null, unitContext(unit));
	}

	@Test
	void theDeviceUnitChainsTheDisplayUnitWithTheConversionFactorAndFollowsIt() {
		// The display unit starts at milliseconds and is changed later to check that the device's
		// unit follows it.
		ObjectProperty<UnitConverter> displayUnit = new SimpleObjectProperty<>(TimeUnit.MS);
		ObjectProperty<UnitConverter> unit = exposure(0.5, displayUnit).getUnitProperty();
		// 2 ms are 2000 us, which the firmware holds as 2000 / 0.5
		assertEquals(4000, unit.get().toFirmwareValue(2), 1e-9);
		// The inverse: 4000 * 0.5 = 2000 us, which is 2 ms.
		assertEquals(2, unit.get().toDisplayValue(4000), 1e-9);
		assertEquals("ms", unit.get().getName());

		// Switching the display unit changes the device's unit in place: 1 s = 1e6 us, / 0.5 =
		// 2e6.
		displayUnit.set(TimeUnit.SEC);
		assertEquals(2e6, unit.get().toFirmwareValue(1), 1e-6);
		assertEquals("s", unit.get().getName());

		// Without a display unit the factor alone converts; with a factor of 1 the display unit is
		// used as it is.
		UnitConverter factorOnly = exposure(0.5, null).getUnitProperty().get();
		// The factor alone: 4 / 0.5 = 8, and the unit has no name.
		assertEquals(8, factorOnly.toFirmwareValue(4), 1e-9);
		assertNull(factorOnly.getName());
		// With a factor of 1 the device's unit property is the display property itself.
		assertEquals(displayUnit, exposure(1, displayUnit).getUnitProperty());
	}

	@Test
	void timeUnitsCountInMicrosecondsAndConvertIntoEachOther() {
		// 2 ms * 1000 = 2000 us.
		assertEquals(2000, TimeUnit.MS.toFirmwareValue(2), 1e-9);
		// 3e6 us / 1e6 = 3 s.
		assertEquals(3, TimeUnit.SEC.toDisplayValue(3e6), 1e-9);
		// toThisUnit converts a value given in the argument's unit: 0.5 s = 500 ms.
		assertEquals(500, TimeUnit.MS.toThisUnit(TimeUnit.SEC, 0.5), 1e-9);
		// 2.5 ns = 2.5e-9 s.
		assertEquals(2.5e-9, TimeUnit.SEC.toThisUnit(TimeUnit.NS, 2.5), 1e-21);
	}
}
