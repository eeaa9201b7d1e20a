/*
 * Contract for two-way conversion between values shown in the UI and values the firmware uses,
 * with an optional unit name.
 */
package com.galrolia.devicecontrol.control.unit;

public interface UnitConverter {
	
	public static final UnitConverter IDENTITY = new UnitConverter() {
		@Override
		public double toFirmwareValue(double value) {return value;}
		@Override
		public double toDisplayValue(double value) {return value;}
	};
	
	/**
	 * A null name means the converter adds no unit text; UnitConverterChained skips such
	 * converters when joining names.
	 */
	public default String getName() {
		return null;
	}
	
	public double toFirmwareValue(double displayValue);
	public double toDisplayValue(double firmwareValue);

}
