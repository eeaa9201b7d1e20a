package basicElement.mda.postAcquisition.dataProcessor;

/**
 * Key for the native shot-noise settings. Equal values mean the native call can be skipped.
 * Record equality compares floats like Float.equals (bit patterns), as SparqEta does.
 */
record SparqNoise(int nCorrect, float cameraGain, float readoutNoise) {
}
