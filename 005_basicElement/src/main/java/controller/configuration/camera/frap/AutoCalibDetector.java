/*
 * Locates the laser spot for one grid point, given all sequence images and that point's image
 * index.
 */
package controller.configuration.camera.frap;

import basicElement.mda.postAcquisition.imageData.ImageData;

import com.galrolia.utils.math.PointDouble;

@FunctionalInterface
public interface AutoCalibDetector {

	public PointDouble detectLaser(ImageData[] images, int pointIndex);
	
}
