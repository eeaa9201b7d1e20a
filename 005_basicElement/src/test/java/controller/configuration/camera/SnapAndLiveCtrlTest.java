package controller.configuration.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.DeviceUtils;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.imageData.ImageData;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.Device;

import ij.IJ;
import ij.ImagePlus;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import controller.postAcquisition.ImageDisplayerBaseCtrl;

import main.application.ConfigPathFile;
import main.application.Resources;

import testsupport.SampleMicroscope;

import view.displaySettings.SnapLiveSettings;

/** Snap and live on the simulated camera. */
class SnapAndLiveCtrlTest {

	private static Camera camera;

	/**
	 * On a copy of the sample config that names a simulated Sparq device (speckle mode, target
	 * thickness) in SparqData, for the Sparq live.
	 */
	@BeforeAll
	static void selectCamera() throws Exception {
		// Relative to the working directory; createDirectories does not fail if the folder already
		// exists.
		Path copy = Files.createDirectories(Path.of("sparqConfig"));
		JSONObject config = new JSONObject(Files.readString(Path.of("config/InterfaceFile.json")));
		config.put("SparqData", new JSONObject("""
				{ "SpeckleModeDeviceId": { "DeviceId": "Sparq", "SubDeviceId": "SpeckleMode" },
				  "TargetThicknessDeviceId": { "DeviceId": "Sparq", "SubDeviceId": "TargetThickness" } }"""));
		// Live and snap run triggered while Trigger/On is 1.
		config.put("TriggerLiveAvailable", true).put("TriggerLiveDeviceConditions", new JSONArray("""
				[ { "Id": { "DeviceId": "Trigger", "SubDeviceId": "On" }, "Value": "1" } ]"""));
		Files.writeString(copy.resolve("InterfaceFile.json"), config.toString());
		JSONObject devices = new JSONObject(Files.readString(Path.of("config/StandInDevices.json")));
		// A simulated Sparq device whose sub-device names match the ids given in SparqData.
		devices.getJSONArray("Devices").put(new JSONObject("""
				{ "DeviceId": "Sparq", "Simulated": true, "SubDevices": [
				  { "SubDeviceId": "SpeckleMode", "ParamType": "UINT8", "Default": 0 },
				  { "SubDeviceId": "TargetThickness", "ParamType": "DOUBLE", "Min": 0, "Max": 100, "Default": 5 } ] }"""));
		// Defaults to 0, so the trigger-live condition holds only while a test sets On to 1.
		devices.getJSONArray("Devices").put(new JSONObject("""
				{ "DeviceId": "Trigger", "Simulated": true, "SubDevices": [ { "SubDeviceId": "On", "ParamType": "UINT8", "Default": 0 } ] }"""));
		Files.writeString(copy.resolve("StandInDevices.json"), devices.toString());
		// Must come before startMainWindow, so the window starts on the copied config.
		Resources.applyConfig(new ConfigPathFile("Sparq", copy.resolve("InterfaceFile.json").toFile(), null, null));
		SampleMicroscope.startMainWindow();
		camera = AllDevices.getCameraManager().getCamera("Camera");
		SampleMicroscope.onFx(() -> {
			CameraConfigurationCtrl.setCurrentCamera(List.of(camera));
			return null;
		});
	}

	/** A snap gives one frame of the camera and saves it as a TIFF holding that frame. */
	@Test
	void aSnapGivesOneFrameAndSavesIt() throws Exception {
		File snaps = new File(SnapLiveSettings.get().getSnapSaveDir());
		// One second of slack, for file systems that store modification times in whole seconds.
		long before = System.currentTimeMillis() - 1000;
		ImageData frame = SnapAndLiveCtrl.getDefaultSnapLive().snap(true).get(camera).getData();
		assertEquals(List.of(512, 512), List.of(frame.getWidth(), frame.getHeight()));

		File tif = SampleMicroscope.waitFor(() -> {
			try (var files = Files.walk(snaps.toPath())) {
				// More than 512 × 512 × 2 = 524288 bytes, the 16-bit pixels alone, so a file still
				// being written is not picked.
				return files.map(p -> p.toFile()).filter(f -> f.getName().endsWith(".tif") && f.lastModified() >= before && f.length() > 512 * 512 * 2).findFirst().orElse(null);
			}
		});
		ImagePlus saved = IJ.openImage(tif.getPath());
		// Pixels are compared at two places, one of them in the last column, 511.
		assertEquals(frame.getIntValue(100, 200), saved.getProcessor().get(100, 200));
		assertEquals(frame.getIntValue(511, 3), saved.getProcessor().get(511, 3));
	}

	/** A snap taken triggered (the trigger-live condition holds) gives the frame of the camera. */
	@Test
	void aTriggeredSnapGivesTheFrame() throws Exception {
		Device trigger = AllDevices.getDevice(new SubDeviceId("Trigger", "On"));
		trigger.setValue(1);
		AllDevices.waitSendSetCmdEnded();
		try {
			assertTrue(DeviceUtils.isTriggerLive());
			assertEquals(512, SnapAndLiveCtrl.getDefaultSnapLive().snap(false).get(camera).getWidth());
		} finally {
			// Reset so the other tests snap untriggered.
			trigger.setValue(0);
			AllDevices.waitSendSetCmdEnded();
		}
	}

	/** Live brings frames at a rate until all lives are stopped. */
	@Test
	void aLiveRunsUntilStopped() throws Exception {
		SnapAndLiveCtrl live = SnapAndLiveCtrl.getDefaultSnapLive();
		assertTrue(live.startLive());
		// The running property follows on the FX thread.
		SampleMicroscope.waitFor(() -> SnapAndLiveCtrl.isLiveRunning() && SnapAndLiveCtrl.fpsProperty(camera).get() > 0);
		Map<Camera, MdaImage> shown = live.snap(false);
		assertEquals(512, shown.get(camera).getWidth());

		SnapAndLiveCtrl.stopAllLives();
		SampleMicroscope.waitFor(() -> !SnapAndLiveCtrl.isLiveRunning());
		// The camera is stopped: no frame comes any more (the exposure is 100 ms).
		Thread.sleep(400);
		assertEquals(0, camera.getRemainingImageCount(SnapAndLiveCtrl.SUB_IMAGE_INDEX));
	}

	/**
	 * Behind the LiveSR, RIM and Sparq gates: the super-resolution live shows the frames run
	 * through LiveSR (sharpened: the stand-in camera's background never goes below 500), the DRIM
	 * live shows only reconstructions (the first one is numbered 0), the Sparq live shows the
	 * sections of its speckle and uniform frames until stopped.
	 */
	@Test
	void theSpecialLivesShowProcessedFrames() throws Exception {
		List<MdaImage> shown = new CopyOnWriteArrayList<>();
		// Collects every image shown for the camera, whichever live produced it.
		SnapAndLiveCtrl.addDisplayer(camera, new ImageDisplayerBaseCtrl() {
			@Override
			protected void onImageChanged(String cameraName, MdaImage oldImage, MdaImage newImage) {
				shown.add(newImage);
			}
		});

		SnapAndLiveCtrl sr = new SnapAndLiveSRCtrl();
		assertTrue(sr.startLive());
		MdaImage sharpened = SampleMicroscope.waitFor(() -> shown.isEmpty() ? null : shown.get(0));
		sr.stopLive();
		assertTrue(sharpened.getMin() < 500, "min " + sharpened.getMin());

		SnapAndLiveCtrl rim = new SnapAndLiveRimCtrl();
		// Cleared, so the first image seen comes from this live.
		shown.clear();
		assertTrue(rim.startLive());
		MdaImage reconstruction = SampleMicroscope.waitFor(() -> shown.isEmpty() ? null : shown.get(0));
		rim.stopLive();
		assertEquals(0, MMTags.getImageNumber(reconstruction.getTags()));
		assertEquals("Camera", MMTags.getCamera(reconstruction.getTags()));
		assertEquals(512, reconstruction.getData().getWidth());

		SnapAndLiveCtrl sparq = new SnapAndLiveBliqCtrl();
		shown.clear();
		assertTrue(sparq.startLive());
		SampleMicroscope.waitFor(() -> shown.size() >= 2);
		sparq.stopLive();
		assertTrue(shown.get(1).getMin() < 500, "min " + shown.get(1).getMin());
		// Lets frames already in flight arrive first. After that, the count must stay the same for
		// 400 ms.
		Thread.sleep(300);
		int atStop = shown.size();
		Thread.sleep(400);
		assertEquals(atStop, shown.size());
	}
}
