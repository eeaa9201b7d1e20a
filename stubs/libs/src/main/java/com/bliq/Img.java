package com.bliq;

/**
 * Stand-in for com.bliq.Img (SPARQ processing library, native, not available here): an image
 * whose pixels are bytes, shorts, floats or doubles.
 */
public class Img {

	private final int width;
	private final int height;
	private final Object data;

	/**
	 * An empty image of pixelSize bytes per pixel: 1, 2, 4 (float) or 8 (double).
	 */
	public Img(int width, int height, int pixelSize) {
		this(width, height, switch (pixelSize) {
			case 1 -> new byte[width * height];
			case 2 -> new short[width * height];
			case 4 -> new float[width * height];
			default -> new double[width * height];
		});
	}

	public Img(int width, int height, short[] data) {
		this(width, height, (Object) data);
	}

	public Img(int width, int height, float[] data) {
		this(width, height, (Object) data);
	}

	private Img(int width, int height, Object data) {
		this.width = width;
		this.height = height;
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/** Pixel value, shorts and bytes read as unsigned. */
	double get(int i) {
		if (data instanceof byte[] b)
			return b[i] & 0xFF;
		if (data instanceof short[] s)
			return s[i] & 0xFFFF;
		if (data instanceof float[] f)
			return f[i];
		return ((double[]) data)[i];
	}

	/** Stores the value, rounded and clamped to the range of integer pixels. */
	void set(int i, double v) {
		if (data instanceof byte[] b)
			b[i] = (byte) Math.min(255, Math.max(0, Math.round(v)));
		else if (data instanceof short[] s)
			s[i] = (short) Math.min(65535, Math.max(0, Math.round(v)));
		else if (data instanceof float[] f)
			f[i] = (float) v;
		else
			((double[]) data)[i] = v;
	}
}
