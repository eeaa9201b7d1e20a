package basicElement.mda.postAcquisition.dataProcessor;

/**
 * Key for the native processing parameters. Equal values mean the native call can be skipped.
 * Record equality compares floats like Float.equals (bit patterns), as SparqEta does.
 */
record SparqParameters(float targetThickness, float waveletGaussiansRatio) {
}
