/*
 * Controller for two-interpolator dependency calibration: it keeps one preset channel for each
 * corner of the min/max grid formed by the two interpolating devices. Locking a corner captures
 * the current channel state into both the dual min/max record and an observable property. The view
 * binds that property to enable its GoTo and test buttons. On a channel change the properties are
 * reloaded from the stored record. The current calibration is then built by feeding the four
 * corners into one bilinear interpolation per target device.
 */
package controller.configuration.camera;

import basicElement.device.calibration.DeviceDependencyManager;
import basicElement.device.calibration.ParamGenerator2;
import basicElement.mda.summary.PresetChannel;
import basicElement.receipe.paramGenerator.BilinearInterpolation2;
import basicElement.receipe.paramGenerator.PresetChannelMinMaxDual;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.iis.param.BilinearDependencyParameter;
import com.galrolia.config.iis.param.DeviceDependencyParameters;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

public class BilinearDeviceDependencyCalibCtrl extends DeviceDependencyCalibCtrl<PresetChannelMinMaxDual> {


	/**
	 * Corner presets, named first-device level then second-device level: maxMin holds the first
	 * interpolator at max and the second at min. A null value means the corner is not yet locked.
	 */
	private ObjectProperty<PresetChannel> minMinParameters = new SimpleObjectProperty<>();
	private ObjectProperty<PresetChannel> maxMinParameters = new SimpleObjectProperty<>();

	private ObjectProperty<PresetChannel> minMaxParameters = new SimpleObjectProperty<>();
	private ObjectProperty<PresetChannel> maxMaxParameters = new SimpleObjectProperty<>();



	/**
	 * Registers itself with the view right after super, which lets the view bind its buttons to
	 * the properties below.
	 */
	public BilinearDeviceDependencyCalibCtrl(DeviceDependencyManager manager, BilinearDependencyCalibView view) {
		super(manager, view);
		view.setCtrl(this);
	}

	/**
	 * Each save method fetches or creates the dual record for the current channel and captures the
	 * live channel state under a corner label. It stores the state in the record and mirrors it
	 * into the property the view watches.
	 */
	public void saveMinMinParameters() {
		PresetChannelMinMaxDual minMax = getMinMax(PresetChannelMinMaxDual::new);
		PresetChannel currentChannel = getCurrentChannel("MinMinParameter");
		minMax.setPresetMinMin(currentChannel);
		minMinParameters.set(currentChannel);
	}

	public void saveMinMaxParameters() {
		PresetChannelMinMaxDual minMax = getMinMax(PresetChannelMinMaxDual::new);
		PresetChannel currentChannel = getCurrentChannel("MinMaxParameter");
		minMax.setPresetMinMax(currentChannel);
		minMaxParameters.set(currentChannel);
	}

	public void saveMaxMinParameters() {
		PresetChannelMinMaxDual minMax = getMinMax(PresetChannelMinMaxDual::new);
		PresetChannel currentChannel = getCurrentChannel("MaxMinParameter");
		minMax.setPresetMaxMin(currentChannel);
		maxMinParameters.set(currentChannel);
	}
	public void saveMaxMaxParameters() {
		PresetChannelMinMaxDual minMax = getMinMax(PresetChannelMinMaxDual::new);
		PresetChannel currentChannel = getCurrentChannel("MaxMaxParameter");
		minMax.setPresetMaxMax(currentChannel);
		maxMaxParameters.set(currentChannel);
	}

	/**
	 * Keeps the four properties in step with the record of the newly selected channel; without a
	 * record all corners are cleared, which disables the view's GoTo and test buttons.
	 */
	@Override
	public void channelChanged() {
		PresetChannelMinMaxDual presetChannelMinMax = getMinMax(null);
		if (presetChannelMinMax != null) {
			minMinParameters.set(presetChannelMinMax.getPresetMinMin());
			minMaxParameters.set(presetChannelMinMax.getPresetMinMax());
			maxMinParameters.set(presetChannelMinMax.getPresetMaxMin());
			maxMaxParameters.set(presetChannelMinMax.getPresetMaxMax());
		} else {
			minMinParameters.set(null);
			minMaxParameters.set(null);
			maxMinParameters.set(null);
			maxMaxParameters.set(null);
		}
	}

	/**
	 * Applies the stored corner preset; the view disables this button while the property is null.
	 */
	public void gotoMinMinParameters() {
		apply(this.minMinParameters.get());
	}

	public void gotoMinMaxParameters() {
		apply(this.minMaxParameters.get());
	}

	public void gotoMaxMinParameters() {
		apply(this.maxMinParameters.get());
	}

	public void gotoMaxMaxParameters() {
		apply(this.maxMaxParameters.get());
	}

	public ObjectProperty<PresetChannel> minMinParametersProperty() {
		return minMinParameters;
	}

	public ObjectProperty<PresetChannel> minMaxParametersProperty() {
		return minMaxParameters;
	}

    public ObjectProperty<PresetChannel> maxMinParametersProperty() {
        return maxMinParameters;
    }

    public ObjectProperty<PresetChannel> maxMaxParametersProperty() {
		return maxMaxParameters;
	}

	@Override
	public BilinearDependencyCalibView getView() {
		return (BilinearDependencyCalibView) super.getView();
	}

	/**
	 * Returns null when the manager holds some other kind of dependency parameters.
	 */
	public BilinearDependencyParameter getParameter() {
		DeviceDependencyParameters parameters = ((DeviceDependencyManager) manager).getParameters();
		if (parameters instanceof BilinearDependencyParameter) {
			return (BilinearDependencyParameter) parameters;
		}
		return null;
	}

	/**
	 * Expects all four corners to be set, the same condition that enables the view's test button.
	 * Returns an empty generator when the parameters are not bilinear.
	 */
	@Override
	public ParamGenerator2 getCurrentCalibration() {
		ParamGenerator2 calib = new ParamGenerator2(null);
		PresetChannel minMinChan = minMinParameters.get();
		PresetChannel minMaxChan = minMaxParameters.get();
		PresetChannel maxMinChan = maxMinParameters.get();
		PresetChannel maxMaxChan = maxMaxParameters.get();
		DeviceDependencyParameters parameters = ((DeviceDependencyManager) manager).getParameters();
		if (parameters instanceof BilinearDependencyParameter bilinearParam) {
			SubDeviceId interpolator1 = bilinearParam.getInterpolator1();
			SubDeviceId interpolator2 = bilinearParam.getInterpolator2();
			for (SubDeviceId target : parameters.getTargets()) {
				Object targetValueObjMinMin = minMinChan.get(target).getValue();
				Object targetValueObjMaxMin = maxMinChan.get(target).getValue();
				Object targetValueObjMinMax = minMaxChan.get(target).getValue();
				Object targetValueObjMaxMax = maxMaxChan.get(target).getValue();
				// Interpolator ranges come only from the diagonal corners: minima from minMin and
				// maxima from maxMax. For example, first device 10 and 50 with second device 0 and
				// 8 gives the ranges 10..50 and 0..8.
				Object interpolator1ValueObjMin = minMinChan.get(interpolator1).getValue();
				Object interpolator2ValueObjMin = minMinChan.get(interpolator2).getValue();
				Object interpolator1ValueObjMax = maxMaxChan.get(interpolator1).getValue();
				Object interpolator2ValueObjMax = maxMaxChan.get(interpolator2).getValue();
				// A target with any non-numeric value is skipped and gets no interpolation entry.
				if (targetValueObjMinMin instanceof Number && targetValueObjMaxMin instanceof Number
						&& targetValueObjMinMax instanceof Number && targetValueObjMaxMax instanceof Number
						&& interpolator1ValueObjMin instanceof Number && interpolator1ValueObjMax instanceof Number
						&& interpolator2ValueObjMin instanceof Number && interpolator2ValueObjMax instanceof Number) {
					double targetValue11 = ((Number) targetValueObjMinMin).doubleValue();
					double targetValue21 = ((Number) targetValueObjMaxMin).doubleValue();
					double targetValue12 = ((Number) targetValueObjMinMax).doubleValue();
					double targetValue22 = ((Number) targetValueObjMaxMax).doubleValue();

					double interpolator1Value1 = ((Number) interpolator1ValueObjMin).doubleValue();
					double interpolator1Value2 = ((Number) interpolator1ValueObjMax).doubleValue();
					double interpolator2Value1 = ((Number) interpolator2ValueObjMin).doubleValue();
					double interpolator2Value2 = ((Number) interpolator2ValueObjMax).doubleValue();

					// Corner values go in as 11, 12, 21, 22, where the first digit is the first
					// interpolator's level and the second digit the second's; 12 is minMax and 21
					// is maxMin.
					calib.getElems().put(target, new BilinearInterpolation2(bilinearParam,
							targetValue11, targetValue12, targetValue21, targetValue22,
							interpolator1Value1, interpolator1Value2, interpolator2Value1, interpolator2Value2));
				}
			}
		}
		return calib;
	}
}
