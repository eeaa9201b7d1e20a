/*
 * Controls a two-point (linear) dependency calibration. saveMinParameters and saveMaxParameters
 * take the current channel state, store it in the per-channel PresetChannelMinMax from getMinMax,
 * and mirror it in the observable properties the view binds to. channelChanged reloads those
 * properties from the stored pair, or nulls them when there is none. The goto methods apply a
 * stored preset. getCurrentCalibration turns the two presets into one function per target device
 * through the factory.
 */
package controller.configuration.camera;

import basicElement.device.calibration.DeviceDependencyManager;
import basicElement.device.calibration.ParamGenerator2;
import basicElement.mda.summary.PresetChannel;
import basicElement.receipe.paramGenerator.LinearDependencyFactory;
import basicElement.receipe.paramGenerator.PresetChannelMinMax;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.param.DeviceDependencyParameters;
import com.galrolia.config.iis.param.OneDimensionDependencyParameter;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class LinearDeviceDependencyCalibCtrl extends DeviceDependencyCalibCtrl<PresetChannelMinMax> {

	/**
	 * These properties drive the view's button enabling; a null value means no preset is stored
	 * for that end.
	 */
	private ObjectProperty<PresetChannel> minParameters = new SimpleObjectProperty<>();
	private ObjectProperty<PresetChannel> maxParameters = new SimpleObjectProperty<>();
	private LinearDependencyFactory factory;
	
	
	public LinearDeviceDependencyCalibCtrl(DeviceDependencyManager manager, LinearDependencyCalibView view, LinearDependencyFactory factory) {
		super(manager, view);
		// This runs before factory is assigned, which is fine because the view binds only to
		// minParameters and maxParameters, and field initialisers have already created them once
		// super returns.
		view.setCtrl(this);
		this.factory = factory;
	}
	
	public void saveMinParameters() {
		// The supplier gives a new empty pair as the fallback for getMinMax; channelChanged passes
		// null instead and checks for a null result.
		PresetChannelMinMax minMax = getMinMax(() -> {
			return new PresetChannelMinMax();
		});
		PresetChannel currentChannel = getCurrentChannel("MinParameter");
		minMax.setPresetMin(currentChannel);
		// Setting the property re-enables the min goto button through the view binding.
		minParameters.set(currentChannel);
		
	}
	public void saveMaxParameters() {
		PresetChannelMinMax minMax = getMinMax(() -> {
			return new PresetChannelMinMax();
		});
		PresetChannel currentChannel = getCurrentChannel("MaxParameter");
		minMax.setPresetMax(currentChannel);
		maxParameters.set(currentChannel);
	}
	
	@Override
	public void channelChanged() {
		// With no pair stored for the new channel, both properties become null, which disables
		// goto and test in the view.
		PresetChannelMinMax presetChannelMinMax = getMinMax(null);
		if(presetChannelMinMax!=null) {
			minParameters.set(presetChannelMinMax.getPresetMin());
			maxParameters.set(presetChannelMinMax.getPresetMax());
		}else {
			minParameters.set(null);
			maxParameters.set(null);
		}
		
	}

	public void gotoMinParameters() {
		// The goto button is disabled while the property is null, so from the view this is reached
		// only with a stored preset.
		apply(minParameters.get());
	}
	public void gotoMaxParameters() {
		apply(maxParameters.get());
	}

	public ObjectProperty<PresetChannel> minParametersProperty(){
		return minParameters;
	}
	public ObjectProperty<PresetChannel> maxParametersProperty(){
		return maxParameters;
	}
	
	@Override
	public LinearDependencyCalibView getView() {
		return (LinearDependencyCalibView) super.getView();
	}

	@Override
	public ParamGenerator2 getCurrentCalibration() {
		ParamGenerator2 calib = new ParamGenerator2(null);
		PresetChannel minChan = minParameters.get();
		PresetChannel maxChan = maxParameters.get();
		DeviceDependencyParameters parameters = ((DeviceDependencyManager) manager).getParameters();
		// Only one-dimension parameters produce functions; any other parameter type returns a
		// calibration with no elements.
		if(parameters instanceof OneDimensionDependencyParameter linearParam) {
			SubDeviceId interpolator = linearParam.getInterpolator();
			for(SubDeviceId targetId : parameters.getTargets()) {
				// Each lookup is null-guarded, and a target is skipped unless all four values are
				// Numbers. Example: min preset interpolator 10 and target 2, max preset
				// interpolator 50 and target 6, gives factory.create(linearParam, 2, 6, 10, 50),
				// with both targets before both interpolators.
				Object targetValueObj1 = minChan.get(targetId)==null?null:minChan.get(targetId).getValue();
				Object interpolatorValueObj1 = minChan.get(interpolator)==null?null:minChan.get(interpolator).getValue();
				Object targetValueObj2 = maxChan.get(targetId)==null?null:maxChan.get(targetId).getValue();
				Object interpolatorValueObj2 = maxChan.get(interpolator)==null?null:maxChan.get(interpolator).getValue();
				if(targetValueObj1 instanceof Number && interpolatorValueObj1 instanceof Number && targetValueObj2 instanceof Number && interpolatorValueObj2 instanceof Number) {
					double targetValue1 = ((Number)targetValueObj1).doubleValue();
					double interpolatorValue1 = ((Number)interpolatorValueObj1).doubleValue();
					double targetValue2 = ((Number)targetValueObj2).doubleValue();
					double interpolatorValue2 = ((Number)interpolatorValueObj2).doubleValue();
					calib.getElems().put(targetId, factory.create(linearParam, targetValue1, targetValue2, interpolatorValue1, interpolatorValue2));
				}
			}
		}
		return calib;
	}
	
}
