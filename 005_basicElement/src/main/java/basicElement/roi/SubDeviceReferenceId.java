/*
 * Keeps only the device class and identifier, and looks the device up each time it is requested.
 */
package basicElement.roi;

import basicElement.device.AllDevices;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;

public class SubDeviceReferenceId<T extends Device> implements SubDeviceReferenceI<T> {

	private final Class<T> clazz;
	private final SubDeviceId id;
	
	public SubDeviceReferenceId(Class<T> clazz, SubDeviceId id) {
		this.id = id;
		this.clazz = clazz;
	}
	@Override
	public SubDeviceId getSubDeviceId() {
		return id;
	}

	@Override
	public T getSubDevice() {
		// The result is not cached, so each call returns whatever AllDevices holds for this class
		// and id at that moment.
		return AllDevices.getDevice(clazz, id);
	}

}
