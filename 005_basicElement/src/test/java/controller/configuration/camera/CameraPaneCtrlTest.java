package controller.configuration.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.roi.RoiDataRectangle;

import controller.TabSelecterCtrl;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.SampleMicroscope;

/** The camera pane: crop, display layout (jobs E9, E10). */
class CameraPaneCtrlTest {

	private static Camera camera;
	private static CameraPaneCtrl ctrl;

	@BeforeAll
	static void cameraPane() throws Exception {
		SampleMicroscope.startMainWindow();
		camera = AllDevices.getCameraManager().getCamera("Camera");
		ctrl = TabSelecterCtrl.getCameraPaneCtrl();
		SampleMicroscope.onFx(() -> {
			CameraConfigurationCtrl.setCurrentCamera(List.of(camera));
			return null;
		});
	}

	private static MdaImage snap() {
		return SnapAndLiveCtrl.getDefaultSnapLive().snap(false).get(camera);
	}

	/** E9: an ROI drawn in crop mode (its width made even) crops the next frames until the crop is removed. */
	@Test
	void aDrawnRoiCropsTheFramesUntilRemoved() throws Exception {
		SampleMicroscope.onFx(() -> {
			ctrl.startCrop();
			RoiDataRectangle roi = new RoiDataRectangle();
			roi.set(100, 50, 201, 120);
			ctrl.cameraConfCtrl.getIvCtrl(camera).addRoi(new RoiCameraPosition("Camera", roi, null));
			ctrl.confirmCrop(false);
			return null;
		});
		MdaImage cropped = snap();
		assertEquals(List.of(200, 120), List.of(cropped.getWidth(), cropped.getHeight()));

		SampleMicroscope.onFx(() -> {
			ctrl.removeCrop();
			return null;
		});
		assertEquals(512, snap().getWidth());
	}
}
