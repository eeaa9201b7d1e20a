package com.aldario.rim;

/**
 * Stand-in for com.aldario.rim.AlgoParam (older RIM wrapper, native, not available here): the
 * reconstruction window, nimg images every nstep images, and the output image parameters.
 */
public class AlgoParam {

	private ImgParam imgParam = new ImgParam();
	private final Param<Integer> nImg = new Param<>(1);
	private final Param<Integer> nStep = new Param<>(1);

	public ImgParam getImgParam() {
		return imgParam;
	}

	public void setImgParam(ImgParam imgParam) {
		this.imgParam = imgParam;
	}

	public Param<Integer> getNimg() {
		return nImg;
	}

	public Param<Integer> getNstep() {
		return nStep;
	}

	public String toStr() {
		return "AlgoParam Nimg " + nImg + " Nstep " + nStep + " " + imgParam;
	}
}
