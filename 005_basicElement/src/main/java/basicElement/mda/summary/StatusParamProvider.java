/*
 * Declares a factory for status parameters keyed by sub-device and image index. Two methods create
 * a read-only or modifiable parameter holding a value, and one returns a modifiable parameter
 * without taking a value.
 */
package basicElement.mda.summary;

import basicElement.mda.postAcquisition.ImageIndex;

import com.galrolia.api.ModifiableStatusParam;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;

public interface StatusParamProvider {
	public StatusParam createStatusParam(SubDeviceId subDeviceId, ImageIndex index, Object value);
	public ModifiableStatusParam createModifiableStatusParam(SubDeviceId subDeviceId, ImageIndex index, Object value);
	public ModifiableStatusParam getStatusParam(SubDeviceId subDeviceId, ImageIndex index);
}
