/*
 * Continuous-acquisition calibration edited by hand. Starting loads the calibration from
 * DeviceUtils.getContinuousAcqCalibration into the view, and getCurrentCalibration reads the
 * user-edited values back from the view.
 */
package controller.configuration.camera.stage;

import basicElement.device.DeviceUtils;
import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.stage.ContinuousAcqCalibration;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.stage.ContinuousAcqManualCalibView;

/**
 * Controller of {@link ContinuousAcqManualCalibView}
 *
 */
public class ContinuousAcqManualCalibCtrl extends CalibrationCtrl<ContinuousAcqCalibration>{

	public ContinuousAcqManualCalibCtrl(CalibrationManager<ContinuousAcqCalibration> manager, ContinuousAcqManualCalibView view) {
		super(manager, view);
		view.setCtrl(this);
	}

	@Override
	public ContinuousAcqCalibration getCurrentCalibration() {
		return ((ContinuousAcqManualCalibView) getView()).getCurrentCalibration();
	}


	/**
	 * The base start runs first, then the view is prefilled with the stored calibration.
	 */
	@Override
	public void startCalibration(String cameraName) {
		super.startCalibration(cameraName);
		((ContinuousAcqManualCalibView) getView()).setCalibration(DeviceUtils.getContinuousAcqCalibration());
	}
}
