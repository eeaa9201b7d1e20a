/*
 * Adds a slider beside the inherited spinner, and two listeners guarded by changing keep the two
 * in step. Slider moves are snapped to the min + k*step grid before they reach the spinner, while
 * spinner values go to the slider unchanged. With sliderExpertOnly, the slider's visibility
 * follows expert mode, and so do the spinner node's visibility and layout.
 */
package com.galrolia.devicecontrol.ui.javafx.devicefield;

import com.galrolia.api.SubDeviceId;
import com.galrolia.devicecontrol.control.device.NumberDevice;
import com.galrolia.devicecontrol.ui.javafx.utils.SliderCustomConverter;
import com.galrolia.utils.converter.DoubleConverter;

import java.util.List;

import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;

public class SliderNumberField extends GenericDeviceNumberField<NumberDevice> {

	private SliderCustomConverter slider;
	private HBox fieldContainer;
	private boolean changing = false;
	private boolean sliderExpertOnly;

	public SliderNumberField(NumberDevice device, double minValue,
			double maxValue, double step, String format, DoubleConverter converter, Orientation orientation, List<SubDeviceId> discriminants, boolean sliderExpertOnly) {
		super(device, minValue, maxValue, step, format);

		// slider
		slider = new SliderCustomConverter(converter, getDisplayContext().getSliderCustomButton(device.getIdentifier().toString(), discriminants));
		slider.setMin(minValue);
		slider.setMax(maxValue);
		slider.setOrientation(orientation);
		// The slider context menu is usable only in expert mode.
		slider.contextMenuAccessibleProperty().bind(getDisplayContext().expertModeProperty());
		this.sliderExpertOnly = sliderExpertOnly;
		if(sliderExpertOnly){
			slider.sliderVisibleProperty().bind(getDisplayContext().expertModeProperty());
		}
		// The slider is set from the spinner before the listeners exist, so this first assignment
		// is not fed back.
		slider.setValue(getSpinner().getValue());
		slider.valueProperty().addListener((obs, o, n) -> {
			if(!changing) {
				changing = true;
				// Rounds to the nearest grid step measured from minValue. With min 1, step 0.5 and
				// a slider value of 2.3, (1.3 / 0.5) = 2.6 rounds to 3, giving 2.5.
				double valEff = Math.round((n.doubleValue() - minValue) / step) * step + minValue;
				getSpinner().setValue(valEff);
				changing = false;
			}
		});
		getSpinner().valueProperty().addListener((obs, o, n) -> {
			if(!changing) {
				changing = true;
				slider.setValue(n.doubleValue());
				changing = false;
			}
		});

		updateReadOnly();
	}

	@Override
	public Node getFieldNodeImpl() {
		// Built once and cached. The expert-mode bindings are applied only on that first build.
		if(fieldContainer == null) {
			Node fieldNodeImpl = super.getFieldNodeImpl();
			if(sliderExpertOnly) {
				fieldNodeImpl.managedProperty().bind(getDisplayContext().expertModeProperty());
				fieldNodeImpl.visibleProperty().bind(getDisplayContext().expertModeProperty());
			}
			fieldContainer = new HBox(slider, fieldNodeImpl);
			fieldContainer.getStyleClass().addAll("fieldContainer");
		}
		return fieldContainer;
	}

	@Override
	protected String getAdditionalStyleClass() {
		return "sliderNumberDevice";
	}

	public void setSliderWidth(double sliderWidth) {
		slider.setSliderWidth(sliderWidth);
	}

	@Override
	public void clear() {
		super.clear();
	}

	public void setSliderColor(Color color) {
		slider.setColor(color);
	}

}
