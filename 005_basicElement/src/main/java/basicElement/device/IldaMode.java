/*
 * Abstract base for one mode of a named device, holding the channels that make the mode active and
 * the ids of two number devices: an interpoint distance and a pulse time. Subclasses supply the
 * ROI/camera pairs, calibration index, discriminant ids, tags and a density index. The base class
 * turns those ROIs into parameter generators, filtered by a Status. Device values are looked up
 * through AllDevices on every call rather than cached. Offset, binning, calibrating state and
 * start-status adjustment have neutral defaults that subclasses may override.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.mda.summary.SimpleImageParameters;
import basicElement.roi.PointInt;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.api.Utils;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.config.ilda.IldaModeData;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.utils.json.JsonConvertible;

import controller.configuration.camera.RoiCameraPosition;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import utils.StatusUtils;

public abstract class IldaMode {

	private List<ChannelElement> activeChannel;

	private SubDeviceId interpointDistanceDeviceId;

	private SubDeviceId pulseTimeId;

	private String ildaDeviceName;

	protected IldaMode(String ildaDeviceName, IldaModeData ildaData) {
		this.ildaDeviceName = ildaDeviceName;
		this.activeChannel = ildaData.getActiveModeChannel();
		this.interpointDistanceDeviceId = ildaData.getInterpointDistanceId();
		this.pulseTimeId = ildaData.getPulseTimeId();
	}

	protected IldaMode(JSONObject json) throws JSONException {
		// This constructor only restores the active channel list, so the device name and both
		// device ids stay null and getDependencies then appends two null entries.
		this.activeChannel = JsonConvertible.getList(json.optJSONArray("ActiveChannel"), ChannelElement::new);
	}

	public abstract List<RoiCameraPosition> getRoiCameraList(Status status);

	public List<RoiIldaParametersGenerator> getRoiParamGenerator(SimpleImageParameters imgParam) {
		var status = imgParam.getStatus();
		var params = new ArrayList<RoiIldaParametersGenerator>();
		// A ROI is kept only if two conditions hold. First, its used-device parameter in the
		// status is nonzero, or the status lacks that parameter and the device's own boolean is
		// true. Second, the ROI has no camera, or the camera's stripped tag is among the status
		// tags. For example, a status value of 0 drops the ROI even when the device itself reads
		// true.
		for (var roiCam : getRoiCameraList(status)) {
			var usedParams = imgParam.getStatus().getParam(roiCam.getRoi().getUsedDevice().getIdentifier());
			boolean usedParamValid = usedParams != null;
			boolean usedParamValue = usedParamValid && DeviceUtils.getIntValue(usedParams, 0) != 0;

			// Without a status value, fall back to the device's own state
			if ((usedParamValue || (!usedParamValid && roiCam.getRoi().getUsedDevice().getBooleanValue()))
					&& (roiCam.getCamera() == null || status.getTags().contains(Utils.stripAsTag(roiCam.getCamera())))) {
				Camera camera = AllDevices.getCamera(roiCam.getCamera());
				params.add(new RoiFrapParametersGeneratorSimple(status, camera, this, roiCam.getRoi()));
			}
		}
		return params;
	}

	public boolean isActive(Status status) {
		return AllDevices.getFrap().isSpecificChannel(status, activeChannel);
	}

	public abstract int getCalibrationIndex(Camera camera, Status status);

	public abstract Iterable<SubDeviceId> getDiscriminantIds();

	/**
	 * On GalroliaException the error is printed and an empty Status is returned, so callers see no
	 * discriminants instead of an exception.
	 */
	public final Status getDiscriminantStatus(Status status) {
		try {
			return StatusUtils.createFilteredStatus(false, getDiscriminantIds(), status);
		} catch (GalroliaException e) {
			e.printStackTrace();
			return new Status();
		}
	}

	public List<ChannelElement> getActiveChannel() {
		return activeChannel;
	}

	public List<SubDeviceId> getDependencies() {
		// Stream.toList gives an unmodifiable list, so it is copied into an ArrayList before the
		// two device ids are appended after the channel ids; subclasses append further ids to this
		// result.
		List<SubDeviceId> list = new ArrayList<>(activeChannel.stream().map(chan -> chan.getId()).toList());
		list.add(interpointDistanceDeviceId);
		list.add(pulseTimeId);
		return list;
	}

	protected abstract Collection<String> getTags();

	public SubDeviceId getInterpointDistanceDeviceId() {
		return interpointDistanceDeviceId;
	}

	public NumberDevice getInterpointDistanceDevice() {
		return AllDevices.getDevice(NumberDevice.class, interpointDistanceDeviceId);
	}

	public int getInterpointDistanceValue() {
		NumberDevice interpointDistance = getInterpointDistanceDevice();
		// Throws instead of returning a default when the device cannot be resolved.
		if (interpointDistance == null)
			throw new InvalidParameterException("Cannot find interpoint distance");
		return interpointDistance.getValue().intValue();
	}

	public SubDeviceId getPulseTimeIdDeviceId() {
		return pulseTimeId;
	}

	public NumberDevice getPulseTimeIdDevice() {
		return AllDevices.getDevice(NumberDevice.class, getPulseTimeIdDeviceId());
	}

	public int getPulseTimeIdValue() {
		// Same lookup-or-throw pattern as the interpoint distance, applied to the pulse time
		// device.
		NumberDevice interpointDistance = getPulseTimeIdDevice();
		if (interpointDistance == null)
			throw new InvalidParameterException("Cannot find interpoint distance");
		return interpointDistance.getValue().intValue();
	}

	/**
	 * Defaults are a zero offset and binning 1, meaning no shift or scaling unless a subclass
	 * overrides them.
	 */
	public PointInt getCalibrationOffset(Camera camera, Status status) {
		return new PointInt(0, 0);
	}

	public int getCalibrationBinning(Camera camera, Status status) {
		return 1;
	}

	public String getIldaDeviceName() {
		return ildaDeviceName;
	}

	public boolean isCalibrating() {
		return false;
	}

	public void adjustStartManipStatus(Status statusStart) {
	}

	protected void disableRepetition(Status statusStart) {
		// Runs only when the frap device and its repetition id both exist. The old value is
		// removed before -1 is added so the status holds a single repetition entry; a
		// GalroliaException is printed and the status is left as the failed call left it.
		if (AllDevices.getFrap() != null && AllDevices.getFrap().getRepetitionId() != null) {
			try {
				var repetitionId = AllDevices.getFrap().getRepetitionId();
				statusStart.removeParam(repetitionId);
				statusStart.addParam(repetitionId, -1);
			} catch (GalroliaException e) {
				e.printStackTrace();
			}
		}
	}

	protected abstract int getDensityIndex();
}
