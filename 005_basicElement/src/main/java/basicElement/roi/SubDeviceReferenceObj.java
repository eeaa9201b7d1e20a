/*
 * Holds an already resolved device, so no lookup happens.
 */
package basicElement.roi;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;

public class SubDeviceReferenceObj<T extends Device> implements SubDeviceReferenceI<T> {

	private final T device;
	
	public SubDeviceReferenceObj(T device) {
		this.device = device;
	}
	
	@Override
	public SubDeviceId getSubDeviceId() {
		// The identifier is not stored; it is read from the held device on each call.
		return device.getIdentifier();
	}

	@Override
	public T getSubDevice() {
		return device;
	}

}
