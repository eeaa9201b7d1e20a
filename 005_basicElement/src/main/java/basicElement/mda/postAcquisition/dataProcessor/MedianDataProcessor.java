/*
 * Default all-in-one median: once every source image of a stack is present, the whole array goes
 * to DataShaperUtilities.computeMedian, and its result becomes the output image.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.imageTreatment.DataShaperUtilities;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageAllInOne;

public interface MedianDataProcessor extends StackDataProcessorAllInOne {

	@Override
	public default ImageData processSrcImage(GenericStackImageAllInOne image, ImageIndex index, MdaImage[] srcImage) {
		return DataShaperUtilities.computeMedian(srcImage);
	}
}
