/*
 * Scales by a fixed factor: display = firmware * factor and firmware = display / factor.
 */
package com.galrolia.devicecontrol.control.unit;

public class UnitConverterConversionFactor implements UnitConverter {
	
	private final double conversionFactor;
	
	public UnitConverterConversionFactor(double conversionFactor) {
		this.conversionFactor = conversionFactor;
	}

	/**
	 * With factor 1000, a display value of 500 gives firmware 0.5; a factor of zero gives infinite
	 * or NaN results.
	 */
	@Override
	public double toFirmwareValue(double value) {
		return value / conversionFactor;
	}

	@Override
	public double toDisplayValue(double value) {
		return value * conversionFactor;
	}
	
	@Override
	public String getName() {
		return null;
	}

}
