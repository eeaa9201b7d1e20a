/*
 * Edits a camera's calibration as one text formula per target device. startCalibration reads the
 * stored calibration and pushes its formula entries into the FormulaCalibrationView.
 * getCurrentCalibration reads the edited text back into a new calibration object. The view's rows
 * carry data between these two directions, and every formula built on the way back receives the
 * same parameters object.
 */
package controller.configuration.camera;

import basicElement.device.AllDevices;
import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.ParamGenerator2;
import basicElement.receipe.paramGenerator.DeviceDependencyFunction;
import basicElement.receipe.paramGenerator.FormulaDependency;

import com.galrolia.api.Status;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.param.FormulaDependencyParameters;
import com.galrolia.utils.fx.widgets.DisplayError;
import com.galrolia.utils.lang.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import view.configuration.camera.CalibrationCtrl;

public class FormulaCalibrationCtrl extends CalibrationCtrl<ParamGenerator2> {
	
	private FormulaDependencyParameters parameters;
	
	public FormulaCalibrationCtrl(CalibrationManager<ParamGenerator2> manager, FormulaCalibrationView view, FormulaDependencyParameters parameters) {
		super(manager, view);
		this.parameters = parameters;
	}
	
	@Override
	public void startCalibration(String cameraName) {
		super.startCalibration(cameraName);
		getView().setCamera(cameraName);
		
		try {
			Status localDevicesStatus = AllDevices.getLocalDevicesStatus();
			ParamGenerator2 calibration = manager.getCalibration(AllDevices.getCamera(cameraName), localDevicesStatus);
			List<Pair<SubDeviceId, String>> formulas = new ArrayList<>();
			// A missing calibration leaves the list empty, and setFormulas then clears every row.
			if(calibration != null) {
				for(Map.Entry<SubDeviceId, DeviceDependencyFunction> entry: calibration.getElems().entrySet()) {
					SubDeviceId id = entry.getKey();
					DeviceDependencyFunction fct = entry.getValue();
					// Entries holding any other kind of dependency function are not shown or
					// edited.
					if(fct instanceof FormulaDependency) {
						String formula = ((FormulaDependency)fct).getFormula();
						formulas.add(new Pair<>(id, formula));
					}
				}
			}
			getView().setFormulas(formulas);
		} catch(Exception e) {
			DisplayError.display(null, cameraName);
		}
	}
	
	@Override
	public ParamGenerator2 getCurrentCalibration() {
		// Built fresh on each call with one formula entry per table row, so the stored calibration
		// object is not modified here.
		ParamGenerator2 paramGen = new ParamGenerator2("");
		for(Pair<SubDeviceId, String> pair: getView().getFormulas()) {
			SubDeviceId id = pair.getFirst();
			String formula = pair.getSecond();
			paramGen.getElems().put(id, new FormulaDependency(parameters, formula));
		}
		return paramGen;
	}
	
	@Override
	public FormulaCalibrationView getView() {
		return (FormulaCalibrationView)super.getView();
	}
	
}
