package basicElement.imageTreatment;

import basicElement.mda.postAcquisition.imageData.ImageData;

/**
 * A change applied to each image before it is saved; the size it reports is the size of the images
 * it makes.
 */
public interface ImageModifier {

	/**
	 * Returns the changed image, of the size getWidth and getHeight report.
	 */
	ImageData compute(ImageData data);

	double getWidth();

	double getHeight();
}
