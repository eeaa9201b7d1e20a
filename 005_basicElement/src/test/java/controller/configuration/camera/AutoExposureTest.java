package controller.configuration.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.roi.RoiDataRectangle;

import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

import testsupport.SampleMicroscope;

/** Auto-exposure. */
class AutoExposureTest {

	/**
	 * On the simulated camera's spot, the exposure is doubled until the brightest fifth of the ROI
	 * lies in the middle band, then scaled so that the last snap shows it at the target intensity.
	 */
	@Test
	void theExposureFoundBringsTheRoiToTheTarget() throws Exception {
		SampleMicroscope.startMainWindow();
		Camera camera = AllDevices.getCameraManager().getCamera("Camera");
		// 100 ms (the camera counts in µs): the spot is too dim once, bright enough at 200 ms.
		camera.setExposure(100_000);
		RoiDataRectangle spot = new RoiDataRectangle();
		// A 20 by 20 square from 246 to 266, centred on pixel 256, the middle of the 512-pixel
		// frame.
		spot.set(246, 246, 20, 20);
		List<MdaImage> shown = new CopyOnWriteArrayList<>();
		ImageDisplayerBaseCtrl displayer = new ImageDisplayerBaseCtrl() {
			@Override
			protected void onImageChanged(String cameraName, MdaImage oldImage, MdaImage newImage) {
				shown.add(newImage);
			}
		};

		AutoExposure autoExposure = new AutoExposure();
		autoExposure.doAutoExposure(displayer, camera, spot, 0.5);

		// The third image shown is the final one: the 100 ms snap, then the 200 ms snap, then the
		// snap at the scaled exposure.
		MdaImage last = SampleMicroscope.waitFor(() -> shown.size() == 3 ? shown.get(2) : null);
		// Dividing by 65535 maps the 16-bit average onto 0..1, to compare it with the target 0.5
		// within 0.05.
		assertEquals(0.5, autoExposure.getAverage(spot, last) / 65535, 0.05);
	}
}
