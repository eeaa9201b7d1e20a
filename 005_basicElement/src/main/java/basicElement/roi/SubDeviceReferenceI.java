/*
 * Gives access to a sub-device of type T by its identifier and as the device object. One
 * implementation looks the device up by id; the other holds the device itself.
 */
package basicElement.roi;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;

public interface SubDeviceReferenceI<T extends Device> {

	public SubDeviceId getSubDeviceId();
	public T getSubDevice();
	
}
