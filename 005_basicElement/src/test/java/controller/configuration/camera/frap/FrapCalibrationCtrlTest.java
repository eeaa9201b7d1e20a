package controller.configuration.camera.frap;

import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.FrapHereDevice;
import basicElement.device.IldaFrapMode;
import basicElement.device.calibration.frap.FrapCalibrationManager;
import basicElement.roi.PointInt;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.ArrayList;
import java.util.List;

import main.application.Resources;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import testsupport.Calibrations;
import testsupport.SampleMicroscope;

/** FRAP scanner calibration, behind the FRAP gate. */
class FrapCalibrationCtrlTest {

	/**
	 * Clears the FRAP mode this class sets, so later test classes run without it.
	 */
	@AfterAll
	static void noFrapLicence() throws Exception {
		Calibrations.frapMode(null);
	}

	/** The scanner position the simulated laser needs to hit a pixel: the scanner is turned against the camera. */
	private static PointInt scanner(PointInt pixel) {
		// This is a linear map, so a calibration fitted on four points must reproduce it exactly
		// at any pixel. For example, pixel (100, 400) gives (7000 + 9000 + 4000, 4000 - 500 +
		// 44000) = (20000, 47500).
		return new PointInt(7000 + 90 * pixel.getX() + 10 * pixel.getY(), 4000 - 5 * pixel.getX() + 110 * pixel.getY());
	}

	/**
	 * The user brings the laser onto each of the four crosses and selects the point: the linear
	 * calibration from those points maps each cross and any pixel to its scanner position, and is saved.
	 */
	@Test
	void fourManualPointsCalibrateTheScanner() throws Exception {
		SampleMicroscope.startMainWindow();
		Camera camera = AllDevices.getCameraManager().getCamera("Camera");
		// The FRAP mode is only switched on for this class. The @AfterAll method switches it off
		// again.
		IldaFrapMode mode = Calibrations.frapMode(new IldaFrapMode("Ilda", Resources.getMicroscopeConfig().getIlda().getFrapData()));
		FrapCalibrationCtrl ctrl = SampleMicroscope.onFx(() -> {
			CameraConfigurationCtrl.setCurrentCamera(List.of(camera));
			return (FrapCalibrationCtrl) Calibrations.start(mode.getCalibManager());
		});
		// The crosses are placed on the first image.
		SnapAndLiveCtrl.getDefaultSnapLive().snap(false);
		// The crosses get their pixel positions only after the first image, and until then X is 0.
		SampleMicroscope.waitFor(() -> ctrl.getView().getManualCalibPoint(ImageSide.TOP_LEFT).getPixelTargetPoint().getX() > 0);

		FrapHereDevice laser = AllDevices.getFrap().getFrapHereDevice();
		// Pixel (100, 400) is not one of the crosses, so it checks the mapping between them. The
		// list is mutable because the crosses are added to it on the FX thread.
		List<PointInt> pixels = new ArrayList<>(List.of(new PointInt(100, 400)));
		SampleMicroscope.onFx(() -> {
			ctrl.selectPointsForAutoCalib();
			for (ImageSide side : List.of(ImageSide.TOP_LEFT, ImageSide.TOP_RIGHT, ImageSide.BOTTOM_RIGHT, ImageSide.BOTTOM_LEFT)) {
				ManualFrapCalibPoint point = ctrl.getView().getManualCalibPoint(side);
				pixels.add(point.getPixelTargetPoint());
				// The laser is set before the point is selected, so the selection records this
				// scanner position for the cross.
				laser.setValue(scanner(point.getPixelTargetPoint()));
				ctrl.selectManualPoint(point);
			}
			// The automatic pass that follows needs the laser spot in the frames: left.
			ctrl.cancel();
			return null;
		});

		// A new manager reads what was saved, not the calibration held in memory.
		FrapCalibrationManager reloaded = new FrapCalibrationManager(mode.getCalibManager().getCalibDiscriminantDevices(), "Ilda");
		for (PointInt pixel : pixels) {
			// Equality is exact, so the interpolation must round to the same integers as the map
			// above.
			assertEquals(scanner(pixel), mode.getCalibManager().getCalibration(camera, null).interpolate(pixel));
			assertEquals(scanner(pixel), reloaded.getCalibration(camera, null).interpolate(pixel));
		}
		mode.getCalibManager().clearCalibration();
	}
}
