package basicElement.mda.postAcquisition;

import basicElement.mda.postAcquisition.imageData.ImageData;

/**
 * A lambda returning an ImageData is enough to implement this.
 */
@FunctionalInterface
public interface ImageProcessorTmpData {
    /**
     * Returns the ImageData resulting from the ImageProcessor operations on the source image
     */
    public ImageData getImageData();
}
