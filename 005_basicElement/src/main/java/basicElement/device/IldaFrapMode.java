/*
 * An ILDA mode for FRAP whose ROIs are set from outside through setRois. Its calibration comes
 * from a FrapCalibrationManager built from the config's discriminants. Activity requires the
 * parent's check, a fire-preview switch read from the status or the live device, and a non-empty
 * ROI list. Calibration offset and binning use the matching FrapCalibration when one exists and
 * otherwise fall back to the parent's values.
 */
package basicElement.device;

import basicElement.cameraManager.Camera;
import basicElement.device.calibration.frap.FrapCalibration;
import basicElement.device.calibration.frap.FrapCalibrationManager;
import basicElement.roi.PointInt;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.Status;
import com.galrolia.api.StatusParam;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.ilda.FrapModeData;
import com.galrolia.devicecontrol.control.device.Device;
import com.galrolia.devicecontrol.control.device.SwitcherDevice;

import controller.configuration.camera.RoiCameraPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class IldaFrapMode extends IldaMode {

	private static final Set<String> TAGS = Collections.singleton("FRAP");
	private FrapCalibrationManager calibManager;
	private SubDeviceId firePreviewId;
	/**
	 * The mode owns this mutable list; setRois replaces its contents in place and getRois hands
	 * out the same instance, so callers see later changes.
	 */
	private List<RoiCameraPosition> rois = new ArrayList<>();

	public IldaFrapMode(String ildaDeviceName, FrapModeData frapData) {
		super(ildaDeviceName, frapData);
		this.calibManager = new FrapCalibrationManager(frapData.getCalibrationDiscriminants(), ildaDeviceName);
		this.firePreviewId = frapData.getFirePreviewId();
	}

	@Override
	public List<RoiCameraPosition> getRoiCameraList(Status preset) {
		return getRois();
	}

	public void setRois(Collection<RoiCameraPosition> rois) {
		// Replaces rather than appends: the old ROIs are cleared first.
		this.rois.clear();
		this.rois.addAll(rois);
	}

	public List<RoiCameraPosition> getRois() {
		return rois;
	}

	@Override
	public int getCalibrationIndex(Camera camera, Status discriminantStatus) {
		return calibManager.getCalibIndex(camera, discriminantStatus);
	}

	@Override
	public boolean isActive(Status status) {
		Object firePreviewValue = null;
		// A status value only counts when the status has the parameter and it holds a value; a
		// read failure leaves it null, so the device state is used instead.
		if (status.containsParam(getFirePreviewId())) {
			StatusParam firePreviewParam = status.getParam(getFirePreviewId());
			if (firePreviewParam.hasValue())
				try {
					firePreviewValue = firePreviewParam.getValue();
				} catch (GalroliaException e) {
					e.printStackTrace();
				}
		}

		boolean active;
		Device firePreviewDevice = AllDevices.getDevice(getFirePreviewId());
		// Order of precedence: a switcher device converts the status value or, without one,
		// reports its own state. With no switcher, a Number is active when non-zero (0 gives
		// false, 2 gives true), a Boolean is used as is, and any other type counts as active. With
		// no value, a non-switcher device is active when its number value is non-zero. With
		// neither device nor value, the check passes.
		if (firePreviewDevice instanceof SwitcherDevice) {
			SwitcherDevice firePreviewSwitcherDevice = (SwitcherDevice) firePreviewDevice;

			if (firePreviewValue != null)
				active = firePreviewSwitcherDevice.convertToBooleanValue(firePreviewValue);
			else
				active = firePreviewSwitcherDevice.getBooleanValue();

		} else if (firePreviewValue != null) {
			if (firePreviewValue instanceof Number) {
				Number firePreviewValNumber = (Number) firePreviewValue;
				active = firePreviewValNumber.intValue() != 0;
			} else if (firePreviewValue instanceof Boolean) {
				Boolean firePreviewValBool = (Boolean) firePreviewValue;
				active = firePreviewValBool;
			} else
				active = true;
		} else if (firePreviewDevice != null) {
			active = firePreviewDevice.getNumberValue().intValue() != 0;
		} else
			active = true;
		// Even with fire preview on, the mode is inactive while it has no ROIs.
		return super.isActive(status) && active && !getRois().isEmpty();
	}

	@Override
	protected Collection<String> getTags() {
		return TAGS;
	}

	@Override
	public PointInt getCalibrationOffset(Camera camera, Status status) {
		// The calibration is chosen per camera and status; when none matches, offset and binning
		// come from the superclass.
		FrapCalibration calibration = calibManager.getCalibration(camera, status);
		return calibration != null ? calibration.getCameraOffset() : super.getCalibrationOffset(camera, status);
	}

	@Override
	public int getCalibrationBinning(Camera camera, Status status) {
		FrapCalibration calibration = calibManager.getCalibration(camera, status);
		return calibration != null ? calibration.getCameraBinning() : super.getCalibrationBinning(camera, status);
	}

	public FrapCalibrationManager getCalibManager() {
		return calibManager;
	}

	public SubDeviceId getFirePreviewId() {
		return firePreviewId;
	}

	@Override
	public List<SubDeviceId> getDependencies() {
		List<SubDeviceId> dependencies = super.getDependencies();
		// Fire preview and the calibration discriminants are listed because isActive and the
		// calibration lookups read them.
		dependencies.add(firePreviewId);
		dependencies.addAll(calibManager.getCalibDiscriminantDevices());
		return dependencies;
	}

	@Override
	public boolean isCalibrating() {
		return calibManager.isCalibrating();
	}

	@Override
	public Iterable<SubDeviceId> getDiscriminantIds() {
		return calibManager.getCalibDiscriminantDevices();
	}

	@Override
	protected int getDensityIndex() {
		// Index 1, where the constant-ROI mode returns 3 and the illumination mode 4.
		return 1;
	}
}
