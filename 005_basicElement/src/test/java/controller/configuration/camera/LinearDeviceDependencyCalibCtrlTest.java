/*
 * Drives the linear device-dependency calibration through its controller on the sample microscope.
 * The test records exposure and intensity as the line's two ends, confirms the calibration, and
 * then checks that a middle exposure pulls the intensity onto that line. Every device change goes
 * through set, which runs on the FX thread and waits for the send queue, so each save or read sees
 * the value just set.
 */
package controller.configuration.camera;

import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.DeviceDependencyManager;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;

import java.util.List;

import org.junit.jupiter.api.Test;

import testsupport.Calibrations;
import testsupport.SampleMicroscope;

/** Device-dependency calibration: the sample config's linear dependency. */
class LinearDeviceDependencyCalibCtrlTest {

	/**
	 * Exposure values here are 100_000 and 300_000 for the 100 ms and 300 ms ends, so this
	 * sub-device takes microseconds.
	 */
	private static final SubDeviceId EXPOSURE = new SubDeviceId("Camera", "Exposure");
	private static final SubDeviceId INTENSITY = new SubDeviceId("LightSource", "Intensity");

	/**
	 * The wait after the FX call blocks until the set commands are sent, so a following
	 * saveMinParameters or saveMaxParameters records the new value and not a pending one.
	 */
	private static void set(SubDeviceId id, double value) throws Exception {
		SampleMicroscope.onFx(() -> {
			AllDevices.getDevice(id).setValue(value);
			return null;
		});
		AllDevices.waitSendSetCmdEnded();
	}

	/**
	 * Two settings saved as the ends of the line (intensity 10 % at 100 ms, 30 % at 300 ms): once
	 * confirmed and saved, the intensity follows the exposure along that line.
	 */
	@Test
	void theIntensityFollowsTheExposureAlongTheCalibratedLine() throws Exception {
		SampleMicroscope.startMainWindow();
		Camera camera = AllDevices.getCameraManager().getCamera("Camera");
		DeviceDependencyManager manager = AllDevices.getDeviceDependencyManagers().get(0);
		LinearDeviceDependencyCalibCtrl ctrl = SampleMicroscope.onFx(() -> {
			CameraConfigurationCtrl.setCurrentCamera(List.of(camera));
			return (LinearDeviceDependencyCalibCtrl) Calibrations.start(manager);
		});
		// Deleting the file first means the isFile check below can only pass if confirm wrote it.
		manager.getCalibFile().delete();
		try {
			set(EXPOSURE, 100_000);
			set(INTENSITY, 10);
			SampleMicroscope.onFx(() -> {
				ctrl.saveMinParameters();
				return null;
			});
			set(EXPOSURE, 300_000);
			set(INTENSITY, 30);
			SampleMicroscope.onFx(() -> {
				ctrl.saveMaxParameters();
				ctrl.confirm();
				return null;
			});
			assertTrue(manager.getCalibFile().isFile());

			set(EXPOSURE, 200_000);
			// Worked number: 200_000 is halfway between 100_000 and 300_000, so the line through
			// (100_000, 10) and (300_000, 30) gives 10 + 0.5 × 20 = 20. The value is polled
			// because the dependent intensity follows the exposure asynchronously.
			SampleMicroscope.waitFor(() -> ((Number) GalroliaDeviceManagerV2.getBridge().getValue(INTENSITY)).doubleValue() == 20);
		} finally {
			// Runs even when an assertion fails, so later tests start with no calibration and the
			// exposure back at 100 ms.
			manager.clearCalibration();
			set(EXPOSURE, 100_000);
		}
	}
}
