/*
 * Describes one image to acquire: its type, index, sequence index and the device Status to apply,
 * plus the camera, exposure and process type. Tags live on the status, so they are dropped when
 * the status is null. setCamera adds the camera's trigger and exposure parameters to that status.
 * The two copy methods either duplicate the status or share it.
 */
package basicElement.mda.summary;

import basicElement.device.AllDevices;
import basicElement.device.CameraDevice;
import basicElement.mda.postAcquisition.ImageIndex;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;

import java.util.Collection;
import java.util.Collections;

import utils.Utilities;

public class SimpleImageParameters implements ImageParameters {

	private ImageType imageType;
	private ImageProcessType imageProcessType = ImageProcessType.NO_PROCESS;
	private String camera;
	private double exposure;
	private int sequenceIdx;

	private ImageIndex index;
	private Status status;

	/**
	 * Snap index for this camera (absolute, according to the whole acquired snaps
	 * from the camera)
	 */
	private int cameraImageIdx;

	public SimpleImageParameters(final ImageType imageType, final ImageIndex index, final int sequenceIdx, final Status status) {
		this.index = index;
		this.status = status;
		this.sequenceIdx = sequenceIdx;
		this.imageType = imageType;
		// The image type becomes a tag only when a status was given.
		this.addTag(imageType.toString());
	}

	public SimpleImageParameters(final SimpleImageParameters params, final Status status) {
		this.imageType = params.imageType;
		this.imageProcessType = params.imageProcessType;
		this.camera = params.camera;
		this.exposure = params.exposure;

		// The index is cloned so the copy can change it independently; cameraImageIdx is not
		// copied and starts at 0.
		this.index = params.index.clone();

		this.sequenceIdx = params.sequenceIdx;
		this.status = status;
	}

	public int getCameraImageIdx() {
		return this.cameraImageIdx;
	}
	
	public void setCameraImageIdx(final int cameraImageIdx) {
		this.cameraImageIdx = cameraImageIdx;
	}

	/**
	 * Return an offset between camera full snap index  
	 */
	public int getCameraImageIdxRelativeOffset() {
		return this.cameraImageIdx;
	}
	
	public void setCameraImageIdxRelativeOffset(final int cameraImageIdx) {
		this.cameraImageIdx = cameraImageIdx;
	}


	/**
	 * Sets the camera and exposure, adding the trigger and exposure parameters
	 * and the camera tags to the status.
	 **/
	public void setCamera(final String camera, final double exposure) throws GalroliaException {
		this.camera = camera;
		this.exposure = exposure;
		final CameraDevice cameraDevice = AllDevices.getCamera(camera);
		// For an unknown camera or a null status, camera and exposure are still recorded, but
		// nothing is added to the status.
		if(cameraDevice != null && this.status != null) {
			final SubDeviceId triggerEdgeDeviceId = cameraDevice.getTriggerEdgeSubDeviceId();
			final SubDeviceId triggerLevelDeviceId = cameraDevice.getTriggerLevelSubDeviceId();
			if (triggerEdgeDeviceId != null) {
				// The trigger edge and trigger level parameters both receive the exposure value,
				// as the exposure device does.
				this.status.addParam(new StatusParam(triggerEdgeDeviceId, this.exposure));
			}

			if(triggerLevelDeviceId != null) {
				this.status.addParam(new StatusParam(triggerLevelDeviceId, this.exposure));
			}
			final Device exposureDevice = cameraDevice.getExposureDevice();
			if(exposureDevice != null) {
				this.status.addParam(new StatusParam(exposureDevice.getIdentifier(), this.exposure));
			}
			
			this.addTag(cameraDevice.getDeviceName());
			this.addTag(cameraDevice.getCameraName());
		}
	}

	public String getCamera() {
		return this.camera;
	}

	public double getExposure() {
		return this.exposure;
	}

	public ImageType getImageType() {
		return this.imageType;
	}

	public int getSequenceIdx() {
		return this.sequenceIdx;
	}

	public ImageIndex getIndex() {
		return this.index;
	}

	@Override
	public Status getStatus() {
		return this.status;
	}
	
	/** Create a new simpleImageParameter with a copy of this image's status.
	 */
	public SimpleImageParameters copyWithStatusDuplication() throws GalroliaException {
		// Changes to the new instance's status do not reach this one; the index is cloned by the
		// copy constructor.
		return new SimpleImageParameters(this, new Status(this.status, true));
	}

	/** Create a new simpleImageParameter with the same status instance.
	 * (Be careful when modifying the status)
	 */
	public SimpleImageParameters copyAndKeepStatus() {
		return new SimpleImageParameters(this, this.status);
	}

	/**
	 * Add a tag on this image.
	 */
	@Override
	public void addTag(final String tag) {
		// With a null status the tag is silently dropped, and getTags then returns an empty list.
		if (this.status != null) {
			this.status.addTag(tag);
		}
	}

	@Override
	public Collection<String> getTags() {
		if (this.status == null) {
			return Collections.emptyList();
		}
		return this.status.getTags();
	}

	@Override
	public String toString() {
		return Utilities.toString(this.getStatus());
	}

	public void setImageProcessType(final ImageProcessType imageProcessType) {
		this.imageProcessType = imageProcessType;
	}

	public ImageProcessType getImageProcessType() {
		return this.imageProcessType;
	}

}
