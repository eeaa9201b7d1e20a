/*
 * Holds shared unit converters; IDENTITY passes values through unchanged in both directions and
 * reports no unit name.
 */
package com.galrolia.devicecontrol.control.unit;

public class CommonConverters {
	
	private CommonConverters() {}
	
	public static final UnitConverter IDENTITY = new UnitConverter() {
		@Override
		public double toFirmwareValue(double displayValue) {return displayValue;}
		@Override
		public double toDisplayValue(double firmwareValue) {return firmwareValue;}
		@Override
		public String getName() {return null;}
	};

}
