/*
 * Provides the view half of the fast FLIM calibration pair, handing the calibration manager to the
 * generic CalibrationView base through its only constructor.
 */
package basicElement.device.calibration.fastflim;

import basicElement.cameraManager.Camera;

import java.util.Collection;

import javafx.scene.Node;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.CalibrationView;

public class FastFlimCalibView extends CalibrationView<FlimCalibration> {
	
	public FastFlimCalibView(FlimCalibrationManager flimCalibrationManager) {
		super(flimCalibrationManager);
	}

	@Override
	public Collection<Camera> getCameras() {
		return null;
	}

	@Override
	public Node getViewNode() {
		return null;
	}

	@Override
	protected CalibrationCtrl<FlimCalibration> getCtrl() {
		return null;
	}

}
