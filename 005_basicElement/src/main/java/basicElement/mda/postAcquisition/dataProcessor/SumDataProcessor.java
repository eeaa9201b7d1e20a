/*
 * Combines all source images of a stack by summing them through DataShaperUtilities.computeSum,
 * for any dimension a subclass chooses.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.imageTreatment.DataShaperUtilities;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageAllInOne;

public interface SumDataProcessor extends StackDataProcessorAllInOne {

    @Override
    default ImageData processSrcImage(GenericStackImageAllInOne image, ImageIndex index, MdaImage[] srcImage) {
        return DataShaperUtilities.computeSum(srcImage);
    }

}
