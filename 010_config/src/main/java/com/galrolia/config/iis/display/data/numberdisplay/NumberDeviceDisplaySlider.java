package com.galrolia.config.iis.display.data.numberdisplay;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.converter.DoubleConverter;
import com.galrolia.utils.json.JsonConvertible;

import java.util.List;

import javafx.scene.paint.Color;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What both sliders read: the slider scale ("SliderConverter": absent for a linear scale, or
 * {"Type": "EXPONENTIAL", "Coefficient": c}), its length (-1: computed), its colour (a CSS
 * colour, optional), the devices its saved marks depend on, and whether it shows only in expert
 * mode.
 */
public abstract class NumberDeviceDisplaySlider extends NumberDeviceDisplay {

	private final DoubleConverter sliderConverter;
	private final double sliderLength;
	private final Color sliderColor;
	private final List<SubDeviceId> sliderMarkDiscriminants;
	private final boolean sliderVisibleExportModeOnly;

	protected NumberDeviceDisplaySlider(JSONObject json) throws JSONException {
		this.sliderConverter = createConverter(json.optJSONObject("SliderConverter"));
		// -1 marks a length to be computed; any value that is given is used as it is.
		this.sliderLength = json.optDouble("SliderLength", -1);
		// Color.web throws IllegalArgumentException, not JSONException, for a colour it cannot
		// parse.
		this.sliderColor = json.has("SliderColor") ? Color.web(json.getString("SliderColor")) : null;
		this.sliderMarkDiscriminants = JsonConvertible.getList(json.optJSONArray("SliderMarkDiscriminants"), ConfigJsonConverter::createSubDeviceId);
		this.sliderVisibleExportModeOnly = json.optBoolean("SliderVisibleExportModeOnly");
	}

	private static DoubleConverter createConverter(JSONObject json) throws JSONException {
		if (json == null) {
			// An absent converter gives the identity, so the slider scale is linear.
			return DoubleConverter.IDENTITY;
		}
		String type = json.getString("Type");
		// EXPONENTIAL is the only accepted type, and Coefficient is then required.
		if (!type.equals("EXPONENTIAL")) {
			throw new JSONException("Unknown slider converter type '" + type + "'");
		}
		return new DoubleConverter.ExponantialConverter(json.getDouble("Coefficient"));
	}

	public DoubleConverter getSliderConverter() {
		return sliderConverter;
	}

	public double getSliderLength() {
		return sliderLength;
	}

	public Color getSliderColor() {
		return sliderColor;
	}

	public List<SubDeviceId> getSliderMarkDiscriminants() {
		return sliderMarkDiscriminants;
	}

	public boolean isSliderVisibleExportModeOnly() {
		return sliderVisibleExportModeOnly;
	}
}
