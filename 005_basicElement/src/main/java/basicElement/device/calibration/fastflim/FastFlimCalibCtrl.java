/*
 * Captures the fast FLIM calibration from live hardware: the controller asks the shared
 * calibration manager for the FLIM device set, looks up the delay generator among all devices and
 * wraps the generator's present value as a calibration.
 */
package basicElement.device.calibration.fastflim;

import basicElement.device.AllDevices;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.FlimData;
import com.galrolia.devicecontrol.control.device.Device;

import view.configuration.camera.CalibrationCtrl;

public class FastFlimCalibCtrl extends CalibrationCtrl<FlimCalibration> {

	private FlimCalibrationManager flimCalibrationManager;

	public FastFlimCalibCtrl(FlimCalibrationManager flimCalibrationManager, FastFlimCalibView view) {
		super(flimCalibrationManager, view);
		this.flimCalibrationManager = flimCalibrationManager;
	}

	/**
	 * Reads the delay generator's current number and truncates it with intValue, so a value of
	 * 12.7 is stored as 12.
	 */
	@Override
	public FlimCalibration getCurrentCalibration() {
		FlimData flimDevices = flimCalibrationManager.getFlimDevices();
		SubDeviceId sdi = flimDevices.getDelayGeneratorSubDeviceId();
		Device device = AllDevices.getDevice(sdi);
		return new FlimCalibration(device.getNumberValue().intValue());
	}

}
