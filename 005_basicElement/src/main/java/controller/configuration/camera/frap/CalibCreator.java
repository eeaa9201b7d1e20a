/*
 * Abstract base holding a camera name, for creators that supply a calibration and compute extra
 * points through a controller.
 */
package controller.configuration.camera.frap;

import basicElement.device.calibration.frap.FrapCalibration;

public abstract class CalibCreator {

	String camera;
	
	public CalibCreator(String camera) {
		super();
		this.camera = camera;
	}

	public abstract FrapCalibration getCalib();
	
	public abstract void computeExtraPoints(FrapCalibrationCtrl ctrl);
	
}
