package com.aldario.rim;

/**
 * Stand-in for com.aldario.rim.Img (older RIM wrapper, native, not available here): an image and
 * its parameters, copied at creation as the native image does.
 */
public class Img {

	private final ImgParam params = new ImgParam();
	private short[] data;

	public Img(int nx, int ny, float pixSizeNm, short[] data) {
		params.getNx().setVal_(nx);
		params.getNy().setVal_(ny);
		params.getPixSizeNm().setVal_(pixSizeNm);
		this.data = data.clone();
	}

	public Img(ImgParam params, short[] data) {
		this.params.copyFrom(params);
		this.data = data.clone();
	}

	public Object getData() {
		return data;
	}

	public ImgParam getParams() {
		return params;
	}

	short[] getPixels() {
		return data;
	}

	void setPixels(int nx, int ny, short[] pixels) {
		params.getNx().setVal_(nx);
		params.getNy().setVal_(ny);
		data = pixels;
	}
}
