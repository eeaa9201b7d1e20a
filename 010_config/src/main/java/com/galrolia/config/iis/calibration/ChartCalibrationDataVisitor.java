package com.galrolia.config.iis.calibration;

/**
 * One method per kind of chart calibration.
 */
public interface ChartCalibrationDataVisitor<T> {

	/**
	 * A new calibration kind needs a method here and its own visit override.
	 */
	T visit(ChartAutomaticMarkerData data);

	T visit(SpectrographeCalibrationManagerData data);
}
