/*
 * Pairs a pixel target with scanner coordinates, which default to (0, 0); toString shows both,
 * with the pixel truncated to integers.
 */
package controller.configuration.camera.frap;

import basicElement.roi.PointInt;

public class FrapCalibPoint extends CalibPoint {

	private PointInt scannerPoint;

	public FrapCalibPoint() {
		super();
		scannerPoint = new PointInt(0, 0);
	}

	public FrapCalibPoint(PointInt pixelPoint, PointInt scannerPoint) {
		super(pixelPoint);
		this.scannerPoint = scannerPoint;
	}

	public PointInt getScannerPoint() {
		return scannerPoint;
	}

	public void setScannerPoint(PointInt scannerPoint) {
		this.scannerPoint = scannerPoint;
	}

	@Override
	public String toString() {
		return "CalibPoint [scannerPoint=" + scannerPoint + ", pixelPoint=" + getPixelTargetPoint() + "]";
	}
}
