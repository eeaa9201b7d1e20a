/*
 * Translates device values both ways between the driver's form and the local form shown to users.
 */
package com.galrolia.devicecontrol.control.device;

public interface DeviceDriverValueConverter {
	
	Object convertDriverToLocal(Object driverValue);
	Object convertLocalToDriver(Object localValue);

	/**
	 * Passes values through unchanged; Device.getConverter returns it when no converter was
	 * configured.
	 */
	static final DeviceDriverValueConverter IDENTITY = new DeviceDriverValueConverter() {
		
		@Override public Object convertLocalToDriver(Object localValue) {
			return localValue;
		}
		
		@Override public Object convertDriverToLocal(Object driverValue) {
			return driverValue;
		}
	};
}
