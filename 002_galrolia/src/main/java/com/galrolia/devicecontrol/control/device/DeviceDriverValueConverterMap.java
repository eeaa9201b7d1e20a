/*
 * Maps driver value ids to display names and back, using two hash maps filled from the state
 * instances; a value with no entry passes through as its string form.
 */
package com.galrolia.devicecontrol.control.device;

import com.galrolia.config.iis.display.data.StateDeviceDataInstance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceDriverValueConverterMap implements DeviceDriverValueConverter {
	
	public DeviceDriverValueConverterMap(List<StateDeviceDataInstance> instances) {
		// If two instances share an id or a display name, the later one overwrites the earlier
		// entry.
		for (StateDeviceDataInstance instance : instances) {
			driverToLocal.put(instance.getValueId(), instance.getDisplayName());
			localToDriver.put(instance.getDisplayName(), instance.getValueId());
		}
	}
	
	private final Map<String, String> localToDriver = new HashMap<String, String>();
	private final Map<String, String> driverToLocal = new HashMap<String, String>();

	@Override public String convertDriverToLocal(Object driverValue) {
		if (driverValue != null) {
			// A null driver value gives null; an unknown one, such as 7 with no matching id "7",
			// is returned as "7".
			return driverToLocal.getOrDefault(driverValue.toString(), driverValue.toString());
		} return null;
	}
	
	@Override public String convertLocalToDriver(Object localValue) {
		// The lookup uses the object itself, not its string, so only a String can match a key; any
		// other value falls back to its toString.
		return localToDriver.getOrDefault(localValue, localValue == null ? null : localValue.toString());
	}
	
}
