/*
 * Contract for a calibration point tied to one image corner, placed from two display corners.
 */
package controller.configuration.camera.frap;

import basicElement.roi.PointInt;
import basicElement.roi.RoiDataPoint;

public interface ManualCalibPoint {
	public ImageSide getSide();
	void setPixelPosition(PointInt topLeftDisplay, PointInt bottomRightDisplay);
	public RoiDataPoint getPixelTargetRoi();
}
