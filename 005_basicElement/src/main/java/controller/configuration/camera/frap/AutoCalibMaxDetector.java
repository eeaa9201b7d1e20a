/*
 * Finds the spot as the centre of the zone that detectFrapZone picks at threshold 0.95 in the
 * point's own image alone.
 */
package controller.configuration.camera.frap;

import basicElement.mda.postAcquisition.imageData.ImageData;

import com.galrolia.utils.math.PointDouble;

import utils.RectangleInt;

public class AutoCalibMaxDetector implements AutoCalibDetector{

	@Override
	public PointDouble detectLaser(ImageData[] images, int pointIndex) {
		ImageData data1 = images[pointIndex];
		double threshold = 0.95;
		RectangleInt frapZone = FrapCalibrationCtrl.detectFrapZone(data1, threshold);
		return new PointDouble(frapZone.getX() + frapZone.getWidth() / 2, frapZone.getY() + frapZone.getHeight() / 2);
	}
	
	@Override
	public String toString() {
		return "Intensity Max";
	}
}
