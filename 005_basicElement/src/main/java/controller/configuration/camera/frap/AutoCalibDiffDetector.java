/*
 * Finds the spot in the absolute difference between a point's image and the image before it, so
 * pointIndex must be at least 1. For the first grid point, the image before is the one with no
 * target.
 */
package controller.configuration.camera.frap;

import basicElement.mda.postAcquisition.imageData.ImageData;

import com.galrolia.utils.math.PointDouble;

import utils.RectangleInt;

public class AutoCalibDiffDetector implements AutoCalibDetector{

	@Override
	public PointDouble detectLaser(ImageData[] images, int pointIndex) {
		ImageData data1 = images[pointIndex];
		ImageData data2 = images[pointIndex - 1];
		ImageData diff = data1.copy();
		for (int j = 0; j < diff.getFullHeight(); j++) {
			for (int i = 0; i < diff.getFullWidth(); i++) {
				diff.setIntValue(i, j, Math.abs(diff.getIntValue(i, j) - data2.getIntValue(i, j)));
			}
		}

		double threshold = 0.95;

		RectangleInt frapZone = FrapCalibrationCtrl.detectFrapZone(diff, threshold);
		// The centre uses integer halves; for example x 40 with width 11 gives 45.
		return new PointDouble(frapZone.getX() + frapZone.getWidth() / 2, frapZone.getY() + frapZone.getHeight() / 2);
	}
	
	@Override
	public String toString() {
		return "Image Difference";
	}
}
