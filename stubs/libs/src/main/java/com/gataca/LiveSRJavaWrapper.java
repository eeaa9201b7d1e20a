package com.gataca;

/**
 * Stand-in for com.gataca.LiveSRJavaWrapper, the Live-SR real-time super-resolution library
 * (native, not available here).
 *
 * Images are processed in place by an unsharp mask: each pixel becomes twice itself less the mean
 * of its 3x3 neighbourhood, clamped to 0..32767. Calls return 0, the library's success code.
 */
public class LiveSRJavaWrapper {

	public static int init() {
		return 0;
	}

	public static int RunLiveSR(short[] image, int width, int height, boolean online) {
		sharpen(image, 0, width, height);
		return 0;
	}

	/**
	 * The planes lie one after the other in the array.
	 */
	public static int RunLiveSR3D(short[] stack, int width, int height, int planeNumber, boolean online) {
		for (int z = 0; z < planeNumber; z++)
			sharpen(stack, z * width * height, width, height);
		return 0;
	}

	private static void sharpen(short[] data, int offset, int width, int height) {
		short[] src = new short[width * height];
		System.arraycopy(data, offset, src, 0, src.length);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double sum = 0;
				int count = 0;
				for (int j = Math.max(0, y - 1); j <= Math.min(height - 1, y + 1); j++) {
					for (int i = Math.max(0, x - 1); i <= Math.min(width - 1, x + 1); i++) {
						sum += src[i + j * width];
						count++;
					}
				}
				long value = Math.round(2 * src[x + y * width] - sum / count);
				data[offset + x + y * width] = (short) Math.min(Short.MAX_VALUE, Math.max(0, value));
			}
		}
	}

	/**
	 * The optics setters below are taken as given; the stand-in's sharpening does not depend on
	 * them.
	 */
	public static void SetLiveSRWavelength(double wavelength) {
	}

	public static void SetLiveSRImagePixelSize(double pixelSize) {
	}

	public static void SetLiveSRDz(double dz) {
	}

	public static void SetLiveSRAutoMagnification(boolean auto) {
	}

	public static void SetLiveSRAutoWavelength(boolean auto) {
	}
}
