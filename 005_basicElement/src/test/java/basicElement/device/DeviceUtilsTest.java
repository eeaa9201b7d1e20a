package basicElement.device;

import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.devicecontrol.control.device.Device;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.SampleMicroscope;

/**
 * Pixel size on the sample microscope config (run/config) with the device API stand-in: a camera
 * of 6.5 um pixels behind a 10x / 40x / 60x objective.
 */
class DeviceUtilsTest {

	@BeforeAll
	static void startDevices() throws Exception {
		SampleMicroscope.start();
	}

	@Test
	void pixelSizeOfTheSampleCameraThroughTheObjective() {
		CameraDevice camera = AllDevices.getCamera("Camera");
		Device objective = AllDevices.getObjectives();
		// Restored in finally, since the objective device is shared with the other tests.
		Object previous = objective.getValue();
		objective.setValue("60", false);
		try {
			// 6.5 um over 60x: about 0.1083 um per pixel.
			assertEquals(6.5 / 60, DeviceUtils.computeUnitPerPixelUm(camera, (MosaicCalibration) null), 1e-12);
			// A measured mosaic calibration corrects the theory by its static scale.
			assertEquals(6.5 / 60 / 1.25, DeviceUtils.computeUnitPerPixelUm(camera, new MosaicCalibration(0.3, false, 1.25)), 1e-12);
			// A channel's objective wins over the current one.
			PresetChannel tenTimes = new PresetChannel("10x");
			tenTimes.put(objective.getIdentifier(), "10");
			// 6.5 / 10 = 0.65 um, though the current objective is still 60x.
			assertEquals(0.65, DeviceUtils.computeUnitPerPixelUm(camera, tenTimes, null, false), 1e-12);
		} finally {
			objective.setValue(previous, false);
		}
	}
}
