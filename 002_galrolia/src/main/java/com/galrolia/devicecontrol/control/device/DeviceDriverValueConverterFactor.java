/*
 * Scales numbers by a fixed factor: driver to local multiplies, local to driver divides, and any
 * non-number gives null.
 */
package com.galrolia.devicecontrol.control.device;

public class DeviceDriverValueConverterFactor implements DeviceDriverValueConverter {
	
	public DeviceDriverValueConverterFactor(double conversionFactor) {
		this.conversionFactor = conversionFactor;
	}
	
	/**
	 * With factor 1000, a driver value of 2.5 becomes 2500.0 locally, and convertLocalToDriver
	 * turns 2500.0 back into 2.5.
	 */
	@Override public Object convertDriverToLocal(Object driverValue) {
		if (driverValue instanceof Number) {
			return ((Number) driverValue).doubleValue() * conversionFactor;
		}
		
		return null;
	}

	@Override public Object convertLocalToDriver(Object userValue) {
		if (userValue instanceof Number) {
			return ((Number) userValue).doubleValue() / conversionFactor;
		}
		
		return null;
	}
	
	private final double conversionFactor;
}
