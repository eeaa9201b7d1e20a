/*
 * Writes a copy of the sample interface file with the MERFISH focus lock switched on and stores it
 * as the config path before the main window starts. The test then opens the calibration through
 * its controller and confirms it from the scan-result view. A fresh manager reads the saved
 * calibration back from disk. The copy and the stored path file are deleted in finally whatever
 * the outcome.
 */
package controller.configuration.camera.merfish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.calibration.merfish.MerfishFocusLockCalibrationManager;

import controller.configuration.camera.CameraConfigurationCtrl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javafx.scene.control.Button;

import main.application.ConfigPathFile;
import main.application.ConfigPathFileStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import testsupport.Calibrations;
import testsupport.SampleMicroscope;

import view.TabSelecter;

/** MERFISH focus-lock calibration, on a copy of the sample config that switches it on. */
class MerfishFocusLockCalibCtrlTest {

	/**
	 * The Calibration bar's "Focus lock" button opens the view; confirmed with "use mask" off, the
	 * calibration is saved and read back with an empty ROI list.
	 */
	@Test
	void aCalibrationWithoutMaskIsSavedAndReadBackWithoutRois() throws Exception {
		// The focus-lock settings name the camera "Camera" and the focus device Focus/Z, with no
		// discriminants; the read-back manager below is built with the same focus id and camera
		// name.
		File config = new File("config", "MerfishInterfaceFile.json");
		JSONObject json = new JSONObject(Files.readString(new File("config", "InterfaceFile.json").toPath()))
				.put("MerfishFocusLock", true).put("MerfishFocusLockCameraName", "Camera")
				.put("MerfishFocusLockId", new JSONObject().put("DeviceId", "Focus").put("SubDeviceId", "Z"))
				.put("MerfishFocusLockDiscriminants", new JSONArray());
		Files.writeString(config.toPath(), json.toString());
		// This is saved before startMainWindow, so the start finds this copy as the config to
		// load.
		ConfigPathFileStore.save(List.of(new ConfigPathFile("Merfish", config.getAbsoluteFile(), null, null)));
		try {
			SampleMicroscope.startMainWindow();
			Camera camera = AllDevices.getCameraManager().getCamera("Camera");
			MerfishFocusLockCalibrationManager manager = AllDevices.getMerfishFocusLockManager();
			MerfishFocusLockCalibCtrl ctrl = SampleMicroscope.onFx(() -> {
				CameraConfigurationCtrl.setCurrentCamera(List.of(camera));
				return (MerfishFocusLockCalibCtrl) Calibrations.start(manager);
			});
			SampleMicroscope.onFx(() -> {
				// Checks that the calibration view sits directly in the camera pane.
				assertSame(TabSelecter.get().getCameraPane(), ctrl.getView().getViewNode().getParent());
				// lookup returns the first .button-primary in the view, so switching to the scan
				// result first decides which step's button is fired.
				ctrl.getView().switchToScanResult();
				((Button) ctrl.getView().getViewNode().lookup(".button-primary")).fire();
				return null;
			});
			// A new manager reads the calibration from disk, so the empty ROI list shows what was
			// saved, not the controller's memory.
			assertEquals(List.of(), new MerfishFocusLockCalibrationManager(manager.getCalibDiscriminantDevices(), manager.getFocusId(), "Camera")
					.getCalibration(null, AllDevices.getLocalDevicesStatus()).getRois());
			manager.clearCalibration();
		} finally {
			// Both files are removed so that later tests start from the plain sample config.
			Files.delete(config.toPath());
			Files.delete(ConfigPathFileStore.getPathFile().toPath());
		}
	}
}
