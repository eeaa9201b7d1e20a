/*
 * Controls the well plate calibration view for a well plate dimension controller. It loads a
 * calibration into the view, and on confirm applies it to the stage, saves it and returns to well
 * plate selection.
 */
package controller.configuration.camera.stage;

import basicElement.device.Stage;
import basicElement.device.calibration.stage.WellPlateCalibration;

import controller.configuration.mda.WellPlateDimensionCtrl;

import main.application.Resources;

import view.configuration.camera.stage.WellPlateCalibView;

public class WellPlateCalibCtrl
{
	private WellPlateCalibView view;
	private WellPlateDimensionCtrl<?, ?> mainCtrl;

	public WellPlateCalibCtrl(WellPlateDimensionCtrl<?, ?> mainCtrl, WellPlateCalibView calibView)
	{
		this.view = calibView;
		this.mainCtrl = mainCtrl;

		calibView.setCtrl(this);
	}

	public void init(WellPlateCalibration calib)
	{
		view.setCalib(calib);
	}

	public void confirmCurrentCalib()
	{
		WellPlateCalibration curStageCalib = view.getWellPlateCalibration();
		Stage stage = mainCtrl.getAxis().getStage();
		// Applied to the stage behind the main controller's axis, then saved under that stage's
		// name.
		stage.setWellPlateCalibration(curStageCalib);
		Resources.saveCalibration(stage.getName(), curStageCalib);
		endCalibration();
	}

	public void cancelCalib()
	{
		endCalibration();
	}

	private void endCalibration()
	{
		if (mainCtrl != null)
		{
			mainCtrl.getView().switchToWellPlateSelection();
		}
	}
}
