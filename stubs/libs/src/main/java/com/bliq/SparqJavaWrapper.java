package com.bliq;

/**
 * Stand-in for com.bliq.SparqJavaWrapper, the SPARQ optical sectioning library (native, not
 * available here).
 *
 * The section is the speckle contrast, |speckle - uniform| per pixel, times eta and the scale
 * factor; pixels closer to the border than the guard band are 0.
 */
public class SparqJavaWrapper {

	private static int guardband;

	public static void sparqProcessInit(int width, int height, int guardband, int verbose) {
		SparqJavaWrapper.guardband = guardband;
	}

	/**
	 * Taken in by eta, which receives the same values.
	 */
	public static void sparqProcessSetParameters(float targetThickness, float waveletGaussiansRatio) {
	}

	/**
	 * The stand-in's section needs no noise model.
	 */
	public static void sparqProcessSetShotNoise(int nCorrect, float cameraGain, float readoutNoise) {
	}

	/**
	 * Ratio of the optical depth of field, sum of lambda / NA^2 over illumination and detection
	 * (nm to um), to the target thickness (um).
	 */
	public static float sparqProcessCalcEta(float illumNA, float illumWave, float detectNA, float detectWave,
			float magnification, float pixelSize, float targetThickness, float waveletGaussiansRatio) {
		float depth = (illumWave / (illumNA * illumNA) + detectWave / (detectNA * detectNA)) / 1000f;
		return depth / Math.max(targetThickness, 1e-3f);
	}

	public static void sparqProcessRun(Img uniform, Img speckle, Img result, float eta, float scaleFactor) {
		int width = result.getWidth();
		int height = result.getHeight();
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int i = x + y * width;
				boolean inGuard = x < guardband || y < guardband || x >= width - guardband || y >= height - guardband;
				result.set(i, inGuard ? 0 : scaleFactor * eta * Math.abs(speckle.get(i) - uniform.get(i)));
			}
		}
	}
}
