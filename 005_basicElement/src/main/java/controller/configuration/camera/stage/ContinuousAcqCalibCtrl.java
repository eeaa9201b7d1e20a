/*
 * Hosts the manual and automatic continuous-acquisition calibrations behind one view.
 * startCalibration stores the camera name and shows the calibration-type choice. Each switch
 * method builds its sub-view and sub-controller once, reuses them afterwards, makes that
 * controller current and starts its calibration with the stored camera. getCurrentCalibration
 * delegates to the current sub-controller, so a switch method must run first.
 */
package controller.configuration.camera.stage;

import basicElement.device.Stage;
import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.stage.ContinuousAcqCalibration;

import view.configuration.camera.CalibrationCtrl;
import view.configuration.camera.stage.ContinuousAcqAutomaticCalibView;
import view.configuration.camera.stage.ContinuousAcqCalibView;
import view.configuration.camera.stage.ContinuousAcqManualCalibView;

/**
 * Controller of {@link ContinuousAcqCalibView}. It acts as a container for the manual and automatic calibration.
 *
 */
public class ContinuousAcqCalibCtrl extends CalibrationCtrl<ContinuousAcqCalibration>{

	/**
	 * Null until switchToManualCalibration or switchToAutomaticCalibration is called.
	 */
	private CalibrationCtrl<ContinuousAcqCalibration> curSubCtrl;
	private ContinuousAcqManualCalibView manualView;
	private ContinuousAcqAutomaticCalibView autoView;
	private ContinuousAcqManualCalibCtrl manualCtrl;
	private ContinuousAcqAutomaticCalibCtrl autoCtrl;
	private String cameraName;

	private Stage stage;

	public ContinuousAcqCalibCtrl(Stage stage, CalibrationManager<ContinuousAcqCalibration> manager, ContinuousAcqCalibView view) {
		super(manager, view);
		this.stage = stage;
	}


	@Override
	public ContinuousAcqCalibration getCurrentCalibration() {
		return curSubCtrl.getCurrentCalibration();
	}


	@Override
	public void startCalibration(String cameraName) {
		super.startCalibration(cameraName);
		this.cameraName=cameraName;
		getView().switchToCalibTypePane();
	}


	/**
	 * The sub-controller shares this container's manager and camera pane, and displays its images
	 * through this controller.
	 */
	public void switchToManualCalibration() {
		if(manualView==null || manualCtrl == null) {
			manualView = new ContinuousAcqManualCalibView(manager);
			manualCtrl = new ContinuousAcqManualCalibCtrl(manager, manualView);
			manualCtrl.setCameraPane(getCameraPane());
			manualCtrl.setImageDisplayer(this);
		}
		curSubCtrl = manualCtrl;
		getView().setSubView(manualView);
		curSubCtrl.startCalibration(cameraName);
	}

	public void switchToAutomaticCalibration() {
		if(autoView==null || autoCtrl == null) {
			autoView = new ContinuousAcqAutomaticCalibView(stage, manager);
			autoCtrl = new ContinuousAcqAutomaticCalibCtrl(stage, manager, autoView);
			autoCtrl.setCameraPane(getCameraPane());
			autoCtrl.setImageDisplayer(this);
		}

		curSubCtrl = autoCtrl;
		getView().setSubView(autoView);
		curSubCtrl.startCalibration(cameraName);


	}


	@Override
	public ContinuousAcqCalibView getView() {
		return (ContinuousAcqCalibView) super.getView();
	}

}
