/*
 * A calibration point for one image corner that also holds an acquired image and a stage position,
 * both settable after construction.
 */
package controller.configuration.camera.frap;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.PointInt;

public class StageCalibPoint extends CalibPoint implements ManualCalibPoint{
	ImageSide side;
	MdaImage image;
	PositionObj position;

	/**
	 * With this constructor the position stays null until setPosition is called.
	 */
	public StageCalibPoint(ImageSide side) { 
		this.side=side;
	}
	public StageCalibPoint(ImageSide side, PositionObj pos) { 
		this.side=side;
		this.position=pos;
	}

	public void setImage(MdaImage image) {
		this.image = image;
	}
	public void setPosition(PositionObj position) {
		this.position = position;
	}

	public MdaImage getImage() {
		return image;
	}

	public PositionObj getPosition() {
		return position;
	}


	@Override
	public ImageSide getSide() {
		return side;
	}

	@Override
	public void setPixelPosition(PointInt topLeftDisplay, PointInt bottomRightDisplay) {
		// Passes the stored side so the inherited placement picks the matching corner between the
		// two display points.
		super.setPixelPosition(side, topLeftDisplay, bottomRightDisplay);
	}



}
