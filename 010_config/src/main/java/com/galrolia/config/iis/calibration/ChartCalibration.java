package com.galrolia.config.iis.calibration;

/**
 * Something the acquisition charts are calibrated with; the program keeps them by class.
 */
public interface ChartCalibration {
}
