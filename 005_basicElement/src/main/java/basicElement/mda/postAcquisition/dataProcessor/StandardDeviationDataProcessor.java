/*
 * Computes the per-pixel standard deviation over all source images of a complete stack by
 * delegating to DataShaperUtilities.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.imageTreatment.DataShaperUtilities;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageAllInOne;

public interface StandardDeviationDataProcessor extends StackDataProcessorAllInOne{
	
	@Override
	default ImageData processSrcImage(GenericStackImageAllInOne image, ImageIndex index, MdaImage[] srcImage) {
		return DataShaperUtilities.computeStandardDeviation(srcImage);
	}

}
