/*
 * A FRAP calibration point bound to a fixed image corner, whose toString reports side, scanner
 * point and pixel target.
 */
package controller.configuration.camera.frap;

import basicElement.roi.PointInt;

public class ManualFrapCalibPoint extends FrapCalibPoint implements ManualCalibPoint {


	ImageSide side;

	public ManualFrapCalibPoint(ImageSide side){
		this.side=side;
	}


	@Override
	public ImageSide getSide() {
		return side;
	}

	@Override
	public void setPixelPosition(PointInt topLeftDisplay, PointInt bottomRightDisplay) {
		// Passes the stored side so the inherited placement knows which corner to use.
		super.setPixelPosition(side, topLeftDisplay, bottomRightDisplay);
	}

	@Override
	public String toString() {
		return "ManualFrapCalibPoint [side=" + side + ", getScannerPoint()=" + getScannerPoint()
		+ ", getPixelTargetPoint()=" + getPixelTargetPoint() + "]";
	}

}
