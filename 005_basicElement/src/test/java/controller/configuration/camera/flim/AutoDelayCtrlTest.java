package controller.configuration.camera.flim;

import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.fastflim.FlimCalibrationManager;

import com.galrolia.api.Status;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;
import com.galrolia.utils.fx.i18n.I18N;

import controller.configuration.camera.CameraConfigurationCtrl;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.Button;

import main.application.Resources;

import org.junit.jupiter.api.Test;

import testsupport.Calibrations;
import testsupport.SampleMicroscope;

/** FLIM initial-delay calibration on the emulated FLIM box. */
class AutoDelayCtrlTest {

	/**
	 * After the FLIM box that failed to start is emulated (as the start dialog does), the automatic
	 * delay scan takes its 39 frames; the delay of the brightest one is confirmed: the delay
	 * generator is set to it and it is saved as the camera's initial delay.
	 */
	@Test
	void theScannedDelayIsSetAndSaved() throws Exception {
		SampleMicroscope.startMainWindow();
		// Another test in the same run may already have emulated the FLIM box, so it is emulated
		// only when it is not.
		if (!AllDevices.getGalroliaDeviceManager().isEmulated("Flim")) {
			AllDevices.getGalroliaDeviceManager().emulateDevice("Flim");
		}
		Camera camera = AllDevices.getCameraManager().getCamera("Camera");
		FlimCalibrationManager manager = AllDevices.getFlim();
		AutoDelayCtrl ctrl = SampleMicroscope.onFx(() -> {
			CameraConfigurationCtrl.setCurrentCamera(List.of(camera));
			AutoDelayCtrl started = (AutoDelayCtrl) Calibrations.start(manager);
			started.computeAutodelay(AllDevices.getCamera("Camera"));
			return started;
		});
		// Polls until the scan has taken its frames. The confirm button is the primary button with
		// I18N text 170, and it counts only once it is enabled.
		Button confirm = SampleMicroscope.waitFor(() -> {
			for (Node node : ctrl.getView().getViewNode().lookupAll(".button-primary")) {
				if (node instanceof Button button && I18N.get(170).equals(button.getText()) && !button.isDisabled()) {
					return button;
				}
			}
			return null;
		});
		// The delay and the device status are read before confirming, because the saved
		// calibration is looked up by camera and this status.
		int delay = ctrl.getComputedDelay();
		Status status = AllDevices.getLocalDevicesStatus();
		SampleMicroscope.onFx(() -> {
			confirm.fire();
			return null;
		});
		// Setting the delay generator is a command sent in the background, so its value is read
		// only after the command has ended.
		AllDevices.waitSendSetCmdEnded();

		assertEquals(delay, ((Number) GalroliaDeviceManagerV2.getBridge().getValue(manager.getFlimDevices().getDelayGeneratorSubDeviceId())).intValue());
		assertEquals(delay, new FlimCalibrationManager(Resources.getMicroscopeConfig().getFlim()).getCalibration(camera, status).getInitialDelay());
		// The scanned delays are multiples of 25, so the one chosen must be as well.
		assertEquals(0, delay % 25);
		manager.clearCalibration();
	}
}
