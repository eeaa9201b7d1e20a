package com.galrolia.config.iis.calibration;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A chart calibration of the interface file; "Type" picks it: AUTOMATIC_MARKER or SPECTROGRAPHE.
 */
public abstract class ChartCalibrationData {

	public static ChartCalibrationData create(JSONObject json) throws JSONException {
		String type = json.getString("Type");
		// The match is exact and case-sensitive. Any other text, lower case included, throws
		// JSONException naming it.
		return switch (type) {
			case "AUTOMATIC_MARKER" -> new ChartAutomaticMarkerData(json);
			case "SPECTROGRAPHE" -> new SpectrographeCalibrationManagerData(json);
			default -> throw new JSONException("Unknown chart calibration type '" + type + "'");
		};
	}

	public abstract <T> T visit(ChartCalibrationDataVisitor<T> visitor);
}
