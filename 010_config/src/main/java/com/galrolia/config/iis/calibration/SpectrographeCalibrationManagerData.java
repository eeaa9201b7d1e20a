/*
 * Parses the discriminant sub-devices of a spectrograph calibration into a public array and sends
 * visitors to their matching method.
 */
package com.galrolia.config.iis.calibration;

import com.galrolia.api.SubDeviceId;
import com.galrolia.config.converter.json.ConfigJsonConverter;
import com.galrolia.utils.json.JsonConvertible;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Spectrograph calibration: the devices whose values select the calibration in use.
 */
public class SpectrographeCalibrationManagerData extends ChartCalibrationData {

	public final SubDeviceId[] discriminants;

	public SpectrographeCalibrationManagerData(JSONObject json) throws JSONException {
		// The list built by getList is copied into an array; toArray with a zero-length argument
		// allocates one of the list's size.
		this.discriminants = JsonConvertible.getList(json.optJSONArray("Discriminants"), ConfigJsonConverter::createSubDeviceId)
				.toArray(new SubDeviceId[0]);
	}

	@Override
	public <T> T visit(ChartCalibrationDataVisitor<T> visitor) {
		// The static type of this selects the SpectrographeCalibrationManagerData overload of the
		// visitor.
		return visitor.visit(this);
	}
}
