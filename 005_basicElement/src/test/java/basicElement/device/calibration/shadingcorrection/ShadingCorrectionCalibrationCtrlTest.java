package basicElement.device.calibration.shadingcorrection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.imageData.ImageData;

import com.galrolia.api.Status;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import testsupport.Calibrations;
import testsupport.SampleMicroscope;

/** Shading correction calibration (job F6: the optical calibration the sample config has). */
class ShadingCorrectionCalibrationCtrlTest {

	/**
	 * The background is the mean of the frames taken (the simulated camera's spot on noise of 500 to
	 * 699: about 600 far from the spot, the spot where a frame shows it); once confirmed it is saved
	 * with the camera's calibrations and read back.
	 */
	@Test
	void theAveragedBackgroundIsSavedForTheCamera() throws Exception {
		SampleMicroscope.startMainWindow();
		Camera camera = AllDevices.getCameraManager().getCamera("Camera");
		ShadingCorrectionManager manager = AllDevices.getShadingCorrectionManager();
		ShadingCorrectionCalibrationCtrl ctrl = SampleMicroscope.onFx(() -> {
			CameraConfigurationCtrl.setCurrentCamera(List.of(camera));
			ShadingCorrectionCalibrationCtrl started = (ShadingCorrectionCalibrationCtrl) Calibrations.start(manager);
			started.startAutoCalibration(20);
			return started;
		});
		SampleMicroscope.waitFor(() -> ctrl.getCurrentCalibration());
		Status status = AllDevices.getLocalDevicesStatus();
		SampleMicroscope.onFx(() -> {
			ctrl.confirm();
			return null;
		});
		ImageData background = new ShadingCorrectionManager(Collections.emptyList()).getCalibration(camera, status).getBackgroundImage().getData();
		assertEquals(600, background.getDoubleValue(5, 5), 45);
		// The spot is where a frame shows it.
		ImageData frame = SnapAndLiveCtrl.getDefaultSnapLive().snap(false).get(camera).getData();
		int spotX = 0, spotY = 0;
		for (int y = 0; y < frame.getHeight(); y++)
			for (int x = 0; x < frame.getWidth(); x++)
				if (frame.getDoubleValue(x, y) > frame.getDoubleValue(spotX, spotY)) {
					spotX = x;
					spotY = y;
				}
		assertEquals(frame.getDoubleValue(spotX, spotY), background.getDoubleValue(spotX, spotY), 250);
		manager.clearCalibration();
	}
}
