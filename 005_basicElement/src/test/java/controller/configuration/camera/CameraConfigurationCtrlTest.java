/*
 * Checks hardware-move mode on the camera pane. After the camera is selected and a snap is taken,
 * a double click on a pixel must move the XY stage by that pixel's offset from the image centre.
 * One wheel step must move the focus by one step. Stage and focus positions are read from the
 * device manager's bridge before and after each action.
 */
package controller.configuration.camera;

import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.fxElement.ImageViewMouseMode;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.MdaImage;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.manager.GalroliaDeviceManagerV2;

import controller.TabSelecterCtrl;

import java.util.List;

import org.junit.jupiter.api.Test;

import testsupport.SampleMicroscope;

import view.TabSelecter;

/** The camera pane's image tools. */
class CameraConfigurationCtrlTest {

	private static double driverValue(String device, String subDevice) throws Exception {
		// The bridge returns a Number; doubleValue lets the assertions compare positions with a
		// tolerance.
		return ((Number) GalroliaDeviceManagerV2.getBridge().getValue(new SubDeviceId(device, subDevice))).doubleValue();
	}

	/**
	 * In hardware-move mode, a double click on the image centres the stage on the clicked pixel and
	 * the mouse wheel moves the focus by one step.
	 */
	@Test
	void hardwareMoveModeDrivesTheStageAndTheFocus() throws Exception {
		SampleMicroscope.startMainWindow();
		Camera camera = AllDevices.getCameraManager().getCamera("Camera");
		CameraConfigurationCtrl ctrl = TabSelecterCtrl.getCameraPaneCtrl().cameraConfCtrl;
		SampleMicroscope.onFx(() -> {
			CameraConfigurationCtrl.setCurrentCamera(List.of(camera));
			TabSelecter.get().getCameraPane().cameraConfiguration.setIvMouseMode(ImageViewMouseMode.HARDWARE_MOVE);
			return null;
		});
		SnapAndLiveCtrl.getDefaultSnapLive().snap(false);
		MdaImage image = SampleMicroscope.waitFor(() -> ctrl.getImage());
		// The pixel size in µm from the image tags, times 1000, gives nm per pixel, the unit the
		// stage moves are compared in.
		double nmPerPixel = MMTags.getPixelSizeUm(image.getTags()) * 1000;
		double x = driverValue("XYStage", "X"), y = driverValue("XYStage", "Y"), z = driverValue("Focus", "Z");

		// A double click (count 2) at (356, 236): 100 pixels right of the 256 centre and 20 less
		// in y. X must grow by 100 pixels' worth of nm and Y drop by 20 pixels' worth, within 100.
		SampleMicroscope.onFx(() -> ctrl.onMouseClickedOnImage(256 + 100, 256 - 20, 2));
		AllDevices.waitSendSetCmdEnded();
		assertEquals(x + 100 * nmPerPixel, driverValue("XYStage", "X"), 100);
		assertEquals(y - 20 * nmPerPixel, driverValue("XYStage", "Y"), 100);

		SampleMicroscope.onFx(() -> ctrl.onMouseScrolledOnImage(0, 0, 1));
		// One wheel step must move Z by exactly 10. The test polls because the move may land after
		// the call returns.
		SampleMicroscope.waitFor(() -> driverValue("Focus", "Z") == z + 10);
	}
}
