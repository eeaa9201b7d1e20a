/*
 * A calibration point holding a pixel target as a ROI point. That target can be set from
 * coordinates, replaced wholesale, or placed at a corner or centre of a display rectangle.
 */
package controller.configuration.camera.frap;

import basicElement.roi.PointInt;
import basicElement.roi.RoiDataPoint;

public class CalibPoint {

	private RoiDataPoint pixelTargetPoint;

	public CalibPoint() {
		pixelTargetPoint = new RoiDataPoint();
	}

	public CalibPoint(PointInt pixelPoint) {
		super();
		this.pixelTargetPoint = new RoiDataPoint();
		this.pixelTargetPoint.set(pixelPoint.getX(), pixelPoint.getY()); 
	}

	/**
	 * Keeps the given ROI object itself, so later changes to it move this point.
	 */
	public void setPixelRoi(RoiDataPoint pixelPoint) {
		this.pixelTargetPoint = pixelPoint;
	}
	
	public RoiDataPoint getPixelTargetRoi() {
		return pixelTargetPoint;
	}
	
	public PointInt getPixelTargetPoint() {
		// Casting truncates the real coordinates, so 12.7 becomes 12.
		return new PointInt((int) pixelTargetPoint.getXReal(), (int) pixelTargetPoint.getYReal());
	}
	
	public void setPixelPosition(ImageSide side, PointInt topLeftDisplay, PointInt bottomRightDisplay) {
		int x = 0, y = 0;
		switch (side) {
		case BOTTOM_LEFT:
			x = topLeftDisplay.x;
			y = bottomRightDisplay.y;
			break;
		case BOTTOM_RIGHT:
			x = bottomRightDisplay.x;
			y = bottomRightDisplay.y;
			break;
		case TOP_LEFT:
			x = topLeftDisplay.x;
			y = topLeftDisplay.y;
			break;
		case TOP_RIGHT:
			x = bottomRightDisplay.x;
			y = topLeftDisplay.y;
			break;
		case CENTER:
			// The integer mean truncates, so 10 and 21 give 15.
			x = (topLeftDisplay.x + bottomRightDisplay.x)/2;
			y = (topLeftDisplay.y + bottomRightDisplay.y)/2;
			break;
		}
		pixelTargetPoint.set(x, y);
	}

	@Override
	public String toString() {
		return "CalibPoint [pixelPoint=" + pixelTargetPoint + "]";
	}
}
