package com.aldario.rim;

/**
 * Stand-in for com.aldario.rim.Microscope (older RIM wrapper, native, not available here): the
 * optics of a channel and the camera image parameters.
 */
public class Microscope {

	private ImgParam imgParam = new ImgParam();
	private final Param<Double> na = new Param<>(1.0);
	private final Param<Integer> nIllu = new Param<>(1);
	private final Param<Float> lambdaEx = new Param<>(488f);
	private final Param<Float> lambdaCol = new Param<>(520f);

	public ImgParam getImgParam() {
		return imgParam;
	}

	public void setImgParam(ImgParam imgParam) {
		this.imgParam = imgParam;
	}

	public Param<Double> getNA() {
		return na;
	}

	/**
	 * Number of illuminations: the images that make one reconstruction.
	 */
	public Param<Integer> getNillu() {
		return nIllu;
	}

	public Param<Float> getLambdaEx() {
		return lambdaEx;
	}

	public Param<Float> getLambdaCol() {
		return lambdaCol;
	}
}
