/*
 * Controls a piecewise-linear dependency calibration in which each channel keeps a list of
 * presets. Each preset is a point holding an interpolator value and target values, and the list is
 * kept in ascending interpolator order. importExistingCalibration rebuilds these lists from stored
 * calibrations. addCurrentState, removeState and clearAllStates edit the current list and then
 * call refreshPreview, which pushes the points to the view's chart. getCurrentCalibration converts
 * the list into one LinearPiecewiseInterpolation per target, and testCalibration moves the
 * interpolator device before running the inherited test.
 */
package controller.configuration.camera;

import basicElement.device.AllDevices;
import basicElement.device.calibration.CalibrationManager;
import basicElement.device.calibration.DeviceDependencyManager;
import basicElement.device.calibration.ParamGenerator2;
import basicElement.mda.summary.PresetChannel;
import basicElement.receipe.paramGenerator.DeviceDependencyFunction;
import basicElement.receipe.paramGenerator.LinearPiecewiseInterpolation;

import com.galrolia.api.GalroliaException;
import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.ChannelElement;
import com.galrolia.config.iis.param.DeviceDependencyParameters;
import com.galrolia.config.iis.param.LinearPiecewiseDependencyParameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class LinearPiecewiseDependencyCalibCtrl extends DeviceDependencyCalibCtrl<List<PresetChannel>> {


	private SubDeviceId interpolatorId;
	private Collection<SubDeviceId> targets;
	
	public LinearPiecewiseDependencyCalibCtrl(DeviceDependencyManager manager, SubDeviceId interpolator, LinearPiecewiseDependencyCalibView view) {
		super(manager, view );
		this.targets = manager.getTargets();
		this.interpolatorId = interpolator;
		// The view is given this controller only after targets and interpolatorId are set, because
		// view actions read them.
		view.setCtrl(this);
	}
	
	@Override
	protected void importExistingCalibration() {
		super.importExistingCalibration();
		for(CalibrationManager.CameraAndChannel camChan : manager.getCalibratedChannels()) {
			List<PresetChannel> presets;
			try {
				// If getMinMax throws, the points are collected into a new list instead.
				presets = getMinMax(()->new ArrayList<>(), new PresetChannel(camChan.getStatus()));
			} catch (GalroliaException e) {
				presets = new ArrayList<>();
			}
			// Clearing makes the stored calibration replace the list's current points instead of
			// being appended to them.
			presets.clear();
			ParamGenerator2 calibration = manager.getCalibration(AllDevices.getCamera(camChan.getCamera()), camChan.getStatus());
			for(DeviceDependencyFunction fct : calibration.getElems().values()) {
				if(fct instanceof LinearPiecewiseInterpolation linearPiecewiseInterpolation) {
					for(int idx=0; idx<linearPiecewiseInterpolation.getInterpolatorValue().length; idx++) {
						SubDeviceId interpolator = linearPiecewiseInterpolation.getDeviceDependencyParameters().getInterpolator();
						SubDeviceId target = linearPiecewiseInterpolation.getDeviceDependencyParameters().getTargets().get(0);
						// All functions share point indices, so the list is padded until index idx
						// exists and each function adds its target into the same preset. Example:
						// two functions with 3 points each give 3 presets, each holding the
						// interpolator plus two targets. Only the first target of each function is
						// read.
						while(presets.size()<=idx) {
							presets.add(new PresetChannel(""));
						}
						presets.get(idx).put(new ChannelElement(interpolator, linearPiecewiseInterpolation.getInterpolatorValue()[idx], true));
						presets.get(idx).put(new ChannelElement(target, linearPiecewiseInterpolation.getTargetValue()[idx], true));
					}
				} 
			}
			// Sorting uses the controller's interpolatorId, so every preset must hold a Number for
			// that device.
			presets.sort((preset1, preset2) -> {
				Number value1 = (Number)preset1.get(interpolatorId).getValue();
				Number value2 = (Number)preset2.get(interpolatorId).getValue();
				return Double.compare(value1.doubleValue(), value2.doubleValue());
			});
		}
		
	}

	public void addCurrentState() {
		List<PresetChannel> presets = getMinMax(()->new ArrayList<>());
		// The new state is appended and then sorted, so the points stay ascending. Example: with
		// points at 10 and 30, adding 20 gives 10, 20, 30.
		presets.add(getCurrentChannel(""));
		presets.sort((preset1, preset2) -> {
			Number value1 = (Number)preset1.get(interpolatorId).getValue();
			Number value2 = (Number)preset2.get(interpolatorId).getValue();
			return Double.compare(value1.doubleValue(), value2.doubleValue());
		});
		refreshPreview();
	}
	
	/**
	 * index is a position in the sorted list, which matches the point order the view plotted.
	 */
	public void removeState(int index) {
		List<PresetChannel> presets = getMinMax(null);
		if(presets!=null)
			presets.remove(index);
		refreshPreview();
	}
	
	public void clearAllStates() {
		List<PresetChannel> presets = getMinMax(null);
		if(presets!=null)
			presets.clear();
		refreshPreview();
	}
	
	
	@Override
	public void channelChanged() {
		refreshPreview();
	}


	private void refreshPreview() {
		// A missing list is shown as empty, and the view then hides the chart.
		List<PresetChannel> presets = getMinMax(null);
		if(presets==null)
			presets = Collections.emptyList();
		getView().updatePreview(this.interpolatorId, this.targets, presets);
	}

	@Override
	public LinearPiecewiseDependencyCalibView getView() {
		return (LinearPiecewiseDependencyCalibView) super.getView();
	}

	@Override
	public ParamGenerator2 getCurrentCalibration() {
		ParamGenerator2 calib = new ParamGenerator2(null);
		DeviceDependencyParameters parameters = ((DeviceDependencyManager) manager).getParameters();
		List<PresetChannel> presets = getMinMax(null);
		if(parameters instanceof LinearPiecewiseDependencyParameter && presets!=null) {
			LinearPiecewiseDependencyParameter linearParam = (LinearPiecewiseDependencyParameter)parameters;
			for(SubDeviceId targetId : parameters.getTargets()) {
				// The arrays follow list order, which is ascending interpolator because both
				// import and add sort the list.
				double[] interpolatorValues = new double[presets.size()];
				double[] targetValues = new double[presets.size()];
				int i=0;
				for(PresetChannel chan : presets) {
					double interpolator = ((Number)chan.get(interpolatorId).getValue()).doubleValue();
					double target = ((Number)chan.get(targetId).getValue()).doubleValue();
					interpolatorValues[i] = interpolator;
					targetValues[i] = target;
					i++;
				}
				// Note the argument order: the target values come before the interpolator values.
				calib.getElems().put(targetId, new LinearPiecewiseInterpolation(linearParam, targetValues, interpolatorValues));
			}
		}
		return calib;
	}

	public void testCalibration(double interpolatorValue) {
		// The interpolator device is set first, so the inherited test runs at the value chosen on
		// the chart.
		AllDevices.getDevice(interpolatorId).setValue(interpolatorValue);
		testCalibration();
	}
	
}
