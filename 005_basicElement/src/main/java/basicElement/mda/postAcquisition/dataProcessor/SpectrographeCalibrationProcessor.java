/*
 * Base for data processors that need the current spectrograph calibration, fetched lazily from the
 * global resources once per instance.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.fxElement.chart.calibration.SpectrographeCalibration;
import basicElement.fxElement.chart.calibration.SpectrographeCalibrationManager;

import main.application.Resources;

public abstract class SpectrographeCalibrationProcessor implements DataProcessor {

	public static final String CROP_X_SPECTROGRAPHE = "CropXSpectrographe";

	private boolean spectroCalibInitialized;
	private SpectrographeCalibration spectroCalib;
	
	/**
	 * Uses a double check under the instance lock; the flag is set even when no calibration
	 * manager is registered, so a null result is kept and the lookup is not retried.
	 */
	protected SpectrographeCalibration getSpectrographeCalibration() {
		if (!this.spectroCalibInitialized) {
			synchronized (this) {
				if (!this.spectroCalibInitialized) {
					SpectrographeCalibrationManager chartCalibManager = Resources
							.getChartCalib(SpectrographeCalibrationManager.class);
					if (chartCalibManager != null) {
						this.spectroCalib = chartCalibManager.getCurrentCalibration();
					}
					this.spectroCalibInitialized = true;
				}
			}
		}
		return this.spectroCalib;
	}
}
