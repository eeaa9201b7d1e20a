/*
 * Runs the camera preset cycle on the sample main window. It selects the camera, sets binning 2
 * and creates a preset holding only binning, then reads the preset back from its JSON file. After
 * binning changes, the preset combo must show none, and picking the preset must restore binning.
 * Finally the preset is deleted and the camera selection and binning are undone. Device values are
 * set on the FX thread and checked on the manager's bridge after the sent commands end.
 */
package controller.configuration.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.mda.summary.PresetChannel;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;

import java.io.File;
import java.util.List;

import main.application.Resources;

import org.junit.jupiter.api.Test;

import testsupport.SampleMicroscope;

import view.configuration.camera.AdvConfig;

/** Camera selection and camera presets. */
class AdvConfigCtrlTest {

	private static final SubDeviceId BINNING = new SubDeviceId("Camera", "Binning");

	@Test
	void aCameraIsSelectedAndACameraPresetIsCreatedAppliedAndDeleted() throws Exception {
		SampleMicroscope.startMainWindow();
		Camera camera = AllDevices.getCameraManager().getCamera("Camera");
		File file = new File(Resources.CAMERA_PRESET_DIRECTORY, "Bin2.json");
		PresetChannel preset = SampleMicroscope.onFx(() -> {
			CameraConfigurationCtrl.setCurrentCamera(List.of(camera));
			assertTrue(SnapAndLiveCtrl.getCameras().contains(camera));
			assertEquals(List.of("Camera"), CameraConfigurationCtrl.getCurrentCameraName());

			AllDevices.getDevice(BINNING).setValue("2");
			AdvConfigCtrl advConfig = new AdvConfigCtrl(new AdvConfig());
			// Creation runs in this order: start, choose which device values the preset includes
			// (only binning here), then confirm with the target file. The preset takes the file
			// name without .json, as the lookup of "Bin2" shows.
			advConfig.startPresetCreation();
			advConfig.updateInclude(new PresetChannel("", List.of(BINNING)));
			advConfig.confirmPresetCreation(file);
			return Resources.getCameraPresetsManager().getElemsReadOnly().stream().filter(p -> p.getName().equals("Bin2")).findFirst().orElseThrow();
		});
		assertEquals(List.of(BINNING), List.copyOf(preset.getAllElements().keySet()));
		// The JSON parsed back from the file must equal the preset held in memory.
		assertEquals(preset, new PresetChannel(new org.json.JSONObject(java.nio.file.Files.readString(file.toPath()))));

		// Once the binning differs, the preset combo shows no preset; choosing it sets the binning again.
		CameraPresetComboBox presetCombo = SampleMicroscope.onFx(() -> {
			AllDevices.getDevice(BINNING).setValue("4");
			// The combo is built after binning has become 4, so no preset matches. waitFor allows
			// for its value turning null a little later.
			return new CameraPresetComboBox();
		});
		SampleMicroscope.waitFor(() -> presetCombo.getValue() == null);
		SampleMicroscope.onFx(() -> {
			presetCombo.setValue(preset);
			return null;
		});
		// Choosing the preset sends binning 2 to the device; this waits for that command before
		// reading the driver.
		AllDevices.waitSendSetCmdEnded();
		assertEquals("2", GalroliaDeviceManagerV2.getBridge().getValue(BINNING).toString());

		SampleMicroscope.onFx(() -> {
			new AdvConfigCtrl(new AdvConfig()).deletePreset(List.of(preset));
			CameraConfigurationCtrl.setCurrentCamera(List.of());
			// Binning back to 1 and no camera selected, so later tests start as before.
			AllDevices.getDevice(BINNING).setValue("1");
			return null;
		});
		assertFalse(file.exists());
		assertFalse(Resources.getCameraPresetsManager().contains(preset));
		assertFalse(SnapAndLiveCtrl.getCameras().contains(camera));
	}
}
