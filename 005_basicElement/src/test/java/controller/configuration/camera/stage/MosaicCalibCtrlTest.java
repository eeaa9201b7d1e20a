package controller.configuration.camera.stage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.Stage;
import basicElement.device.calibration.stage.MosaicCalibration;
import basicElement.device.calibration.stage.MosaicCalibrationManager;

import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;

import controller.configuration.camera.CameraConfigurationCtrl;

import java.util.List;

import org.junit.jupiter.api.Test;

import testsupport.Calibrations;
import testsupport.SampleMicroscope;

/** Stage calibration for tiling, behind the Tiling gate. */
class MosaicCalibCtrlTest {

	/**
	 * Binning is raised to 4 for the run and put back to 1 at the end.
	 */
	private static final SubDeviceId BINNING = new SubDeviceId("Camera", "Binning");

	/**
	 * The automatic calibration moves the stage, finds the image shifts by correlation and measures
	 * the simulated camera: its spot moves one pixel per 6.5 µm of stage (the optics as if 1x), not
	 * per 6.5 µm x 4 (binning) / 10x as the program expects, so the scale is 0.4, with no rotation
	 * and no mirror. Confirmed, it is saved in Tiling.json.
	 */
	@Test
	void theAutomaticCalibrationMeasuresTheStageInTheImage() throws Exception {
		SampleMicroscope.startMainWindow();
		Camera camera = AllDevices.getCameraManager().getCamera("Camera");
		Stage stage = AllDevices.getStage("Stage");
		MosaicCalibCtrl ctrl = SampleMicroscope.onFx(() -> {
			CameraConfigurationCtrl.setCurrentCamera(List.of(camera));
			// Binned 128 x 128 frames: the program's pixel size is within the ratio it accepts.
			AllDevices.getDevice(BINNING).setValue("4");
			// Binning and objective are set before the status is read below, since the calibration
			// is saved and looked up by camera and that status.
			AllDevices.getDevice(new SubDeviceId("Objective", "Position")).setValue("0");
			return (MosaicCalibCtrl) Calibrations.start(stage.getCalibManager());
		});
		// The setting commands must end first, or the status read next would not include them.
		AllDevices.waitSendSetCmdEnded();
		Status status = AllDevices.getLocalDevicesStatus();
		try {
			SampleMicroscope.onFx(() -> {
				ctrl.doAutoCalibration();
				return null;
			});
			// The scale stays at 1 until the automatic calibration has produced one.
			SampleMicroscope.waitFor(() -> ctrl.getCurrentCalibration().getStaticScale() != 1);
			SampleMicroscope.onFx(() -> {
				ctrl.confirm();
				return null;
			});
			MosaicCalibration saved = new MosaicCalibrationManager(stage, stage.getCalibManager().getCalibDiscriminantDevices()).getCalibration(camera, status);
			// The program expects 6.5 µm x 4 / 10 = 2.6 µm per pixel but measures 6.5, so the
			// scale is 2.6 / 6.5 = 0.4. The tolerance allows for the correlation.
			assertEquals(0.4, saved.getStaticScale(), 0.05);
			assertEquals(0, saved.getTheta(), 0.01);
			assertFalse(saved.isMirror());
		} finally {
			// The calibration is removed under the same key it was saved with, even when an
			// assertion fails.
			stage.getCalibManager().removeCalibration(stage.getCalibManager().createKey(camera, status));
			SampleMicroscope.onFx(() -> {
				AllDevices.getDevice(BINNING).setValue("1");
				return null;
			});
		}
	}
}
