/*
 * A grid point whose scanner target is fixed at construction and whose pixel target a detector
 * fills from the shared images at this point's index.
 */
package controller.configuration.camera.frap;

import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.roi.PointInt;

public class AutoCalibPoint extends FrapCalibPoint {

	ImageData[] images;
	int index;
	
	public AutoCalibPoint(ImageData[] images, int index, int scannerX, int scannerY) {
		super();
		this.images = images;
		this.index = index;
		setScannerPoint(new PointInt(scannerX, scannerY));
	}
	
	public ImageData getImage() {
		return images[index];
	}

	public void computePixelAuto(AutoCalibDetector detector) {
		getPixelTargetRoi().set(detector.detectLaser(images, index));
	}
}
