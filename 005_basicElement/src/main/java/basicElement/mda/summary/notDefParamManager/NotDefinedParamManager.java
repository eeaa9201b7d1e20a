/*
 * Contract for shared modifiable status parameters: getParam looks one up for an image index, and
 * createParam returns one for an index from a device id and initial value.
 */
package basicElement.mda.summary.notDefParamManager;

import basicElement.mda.postAcquisition.ImageIndex;

import com.galrolia.api.ModifiableStatusParam;
import com.galrolia.api.SubDeviceId;

public abstract class NotDefinedParamManager {

	public abstract ModifiableStatusParam getParam(ImageIndex index);	

	public abstract ModifiableStatusParam createParam(SubDeviceId id, ImageIndex index, Object initValue);
}
