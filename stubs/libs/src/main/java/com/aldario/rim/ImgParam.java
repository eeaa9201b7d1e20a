package com.aldario.rim;

/**
 * Stand-in for com.aldario.rim.ImgParam (older RIM wrapper, native, not available here): size,
 * bit depth and pixel size of an image.
 */
public class ImgParam {

	private final Param<Integer> nx = new Param<>(0);
	private final Param<Integer> ny = new Param<>(0);
	private final Param<Integer> bitDepth = new Param<>(16);
	private final Param<Float> pixSizeNm = new Param<>(0f);

	public Param<Integer> getNx() {
		return nx;
	}

	public Param<Integer> getNy() {
		return ny;
	}

	public Param<Integer> getBitDepth() {
		return bitDepth;
	}

	public Param<Float> getPixSizeNm() {
		return pixSizeNm;
	}

	void copyFrom(ImgParam other) {
		nx.setVal_(other.nx.getVal_());
		ny.setVal_(other.ny.getVal_());
		bitDepth.setVal_(other.bitDepth.getVal_());
		pixSizeNm.setVal_(other.pixSizeNm.getVal_());
	}

	@Override
	public String toString() {
		return nx + "x" + ny + " " + bitDepth + " bits " + pixSizeNm + " nm";
	}
}
