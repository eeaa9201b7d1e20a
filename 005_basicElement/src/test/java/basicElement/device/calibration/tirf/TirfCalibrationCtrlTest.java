package basicElement.device.calibration.tirf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import basicElement.cameraManager.Camera;
import basicElement.device.AllDevices;
import basicElement.device.FrapScannerDevice;
import basicElement.device.IldaTirfMode;
import basicElement.roi.PointInt;

import com.galrolia.utils.math.PointDouble;

import controller.configuration.camera.CameraConfigurationCtrl;

import java.lang.reflect.Field;
import java.util.List;

import javafx.scene.control.Button;

import main.application.Resources;

import org.junit.jupiter.api.Test;

import testsupport.Calibrations;
import testsupport.SampleMicroscope;

/** TIRF calibration, behind the TIRF gate. */
class TirfCalibrationCtrlTest {

	/**
	 * The laser follows the selected point of the calibration circle; on confirm the four points
	 * are saved, and the model made from them passes through them.
	 */
	@Test
	void theConfirmedPointsMakeTheOrbitOfTheLaser() throws Exception {
		SampleMicroscope.startMainWindow();
		Camera camera = AllDevices.getCameraManager().getCamera("Camera");
		// Behind the TIRF gate: the TIRF mode the FRAP scanner builds when the licence has TIRF.
		IldaTirfMode mode = new IldaTirfMode("Ilda", Resources.getMicroscopeConfig().getIlda().getTirfData());
		Field tirf = FrapScannerDevice.class.getDeclaredField("tirf");
		tirf.setAccessible(true);
		tirf.set(AllDevices.getFrap(), mode);
		TirfCalibrationManager manager = mode.getTirfCalibManager();
		try {
			TirfCalibrationCtrl ctrl = SampleMicroscope.onFx(() -> {
				CameraConfigurationCtrl.setCurrentCamera(List.of(camera));
				return (TirfCalibrationCtrl) Calibrations.start(manager);
			});
			// The selected point (east of the default circle) is where the laser is sent.
			PointDouble east = ctrl.getView().getCurrentPoint();
			OffsetAndGain offsetAndGain = ctrl.getView().getOffsetAndGain();
			int amp = 0xFFFF;
			assertEquals(new PointInt((int) (((east.getX() - 0.5) * offsetAndGain.getGainX() + offsetAndGain.getOffsetX()) * amp) + amp / 2,
					(int) (((east.getY() - 0.5) * offsetAndGain.getGainY() + offsetAndGain.getOffsetY()) * amp) + amp / 2),
					AllDevices.getFrap().getFrapHereDevice().getValue());

			SampleMicroscope.onFx(() -> {
				((Button) ctrl.getView().getViewNode().lookup(".confirmCancelPane .button-primary")).fire();
				return null;
			});
			TirfCalibration saved = new TirfCalibrationManager("Ilda", manager.getCalibDiscriminantDevices())
					.getCalibration(null, AllDevices.getLocalDevicesStatus());
			List<PointDouble> points = saved.getPoints();
			assertEquals(4, points.size());
			for (double theta = 0; theta < 2 * Math.PI; theta += Math.PI / 2) {
				PointDouble orbit = saved.getUncalibratedOrbitalPoint(theta, 1);
				assertTrue(points.stream().anyMatch(p -> Math.hypot(p.getX() - orbit.getX(), p.getY() - orbit.getY()) < 1e-6), orbit + " not in " + points);
			}
		} finally {
			manager.clearCalibration();
			tirf.set(AllDevices.getFrap(), null);
		}
	}

	/** A three-point calibration whose circle runs through the corner (0,0): the orbit is that circle. */
	@Test
	void aCircleThroughTheOriginIsFittedExactly() {
		TirfCalibration calibration = new TirfCalibration();
		calibration.setPoints(List.of(new PointDouble(0.6, 0), new PointDouble(0, 0.6), new PointDouble(0.6, 0.6)));
		for (double theta = 0; theta < 2 * Math.PI; theta += Math.PI / 2) {
			PointDouble orbit = calibration.getUncalibratedOrbitalPoint(theta, 1);
			assertEquals(0.3 * Math.sqrt(2), Math.hypot(orbit.getX() - 0.3, orbit.getY() - 0.3), 1e-6, orbit + " is off the circle");
		}
	}
}
