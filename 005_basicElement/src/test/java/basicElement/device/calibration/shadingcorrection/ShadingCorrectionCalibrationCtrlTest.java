package basicElement.device.calibration.shadingcorrection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.imageData.ImageData;

import com.galrolia.api.Status;
import com.galrolia.utils.fx.widgets.SpinnerInteger;

import controller.configuration.camera.CameraConfigurationCtrl;
import controller.configuration.camera.SnapAndLiveCtrl;

import java.util.Collections;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;

import org.junit.jupiter.api.Test;

import testsupport.Calibrations;
import testsupport.SampleMicroscope;

/** Shading correction calibration (the optical calibration the sample config has). */
class ShadingCorrectionCalibrationCtrlTest {

	/** Opens the calibration from its button in the Settings tab, with the camera selected. */
	private static ShadingCorrectionCalibrationCtrl open(Camera camera, ShadingCorrectionManager manager) throws Exception {
		// Selecting the camera and opening the calibration touch the JavaFX view, so both run on
		// the FX thread.
		return SampleMicroscope.onFx(() -> {
			CameraConfigurationCtrl.setCurrentCamera(List.of(camera));
			return (ShadingCorrectionCalibrationCtrl) Calibrations.start(manager);
		});
	}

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
		ShadingCorrectionCalibrationCtrl ctrl = open(camera, manager);
		SampleMicroscope.onFx(() -> {
			// Twenty frames; the result comes later, so the wait below must come before confirm.
			ctrl.startAutoCalibration(20);
			return null;
		});
		SampleMicroscope.waitFor(() -> ctrl.getCurrentCalibration());
		Status status = AllDevices.getLocalDevicesStatus();
		SampleMicroscope.onFx(() -> {
			ctrl.confirm();
			return null;
		});
		// A new manager reads what confirm saved, not what the open one holds in memory.
		ImageData background = new ShadingCorrectionManager(Collections.emptyList()).getCalibration(camera, status).getBackgroundImage().getData();
		// (5, 5) is taken as far from the spot: 600 with a tolerance of 45 for the averaged noise.
		assertEquals(600, background.getDoubleValue(5, 5), 45);
		// The spot is where a frame shows it.
		ImageData frame = SnapAndLiveCtrl.getDefaultSnapLive().snap(false).get(camera).getData();
		// Scan for the brightest pixel; strict > keeps the first in row order on ties.
		int spotX = 0, spotY = 0;
		for (int y = 0; y < frame.getHeight(); y++)
			for (int x = 0; x < frame.getWidth(); x++)
				if (frame.getDoubleValue(x, y) > frame.getDoubleValue(spotX, spotY)) {
					spotX = x;
					spotY = y;
				}
		// One frame against a mean of twenty, hence a wider tolerance than at (5, 5).
		assertEquals(frame.getDoubleValue(spotX, spotY), background.getDoubleValue(spotX, spotY), 250);
		// Cleared so the saved background does not carry into later tests.
		manager.clearCalibration();
	}

	/** Cancel, pressed while the frames are taken, ends the calibration: back to its parameters, no result to save. */
	@Test
	void cancelEndsARunningCalibrationWithoutSaving() throws Exception {
		SampleMicroscope.startMainWindow();
		ShadingCorrectionCalibrationCtrl ctrl = open(AllDevices.getCameraManager().getCamera("Camera"), AllDevices.getShadingCorrectionManager());
		Node view = ctrl.getView().getViewNode();
		// 1000 frames keep the run in "Acquiring" long enough for Cancel to land during it.
		SampleMicroscope.onFx(() -> {
			((SpinnerInteger) view.lookup(".parametersGrid .spinner")).getValueFactory().setValue(1000);
			((Button) view.lookup(".confirmCancelPane .button-primary")).fire();
			return null;
		});
		SampleMicroscope.waitFor(() -> SampleMicroscope.texts(view).contains("Acquiring"));
		SampleMicroscope.onFx(() -> {
			((Button) view.lookup(".calibProgressPane .button-secondary")).fire();
			return null;
		});
		SampleMicroscope.waitFor(() -> view.lookup(".parametersGrid"));
		assertNull(ctrl.getCurrentCalibration());
		// The dialog's own cancel then closes it; no calibration may have been stored.
		SampleMicroscope.onFx(() -> {
			((Button) view.lookup(".confirmCancelPane .button-secondary")).fire();
			return null;
		});
		assertTrue(AllDevices.getShadingCorrectionManager().getCalibrations().isEmpty());
	}
}
