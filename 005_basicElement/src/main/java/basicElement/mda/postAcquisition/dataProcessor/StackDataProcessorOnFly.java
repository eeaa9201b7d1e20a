/*
 * Stack processor that folds each source into running temporary data as it arrives, so the full
 * stack never has to be held in memory.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageProcessorTmpData;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageOnFly;
import basicElement.mda.summary.MdaSummary;

public interface StackDataProcessorOnFly extends StackDataProcessor{
  
	@Override
	default boolean isAllStackNeeded() {
		return false;
	}
	
	ImageProcessorTmpData addImage(MdaImage addedImage, int srcSize, ImageProcessorTmpData imageTmpdata);

	@Override
	default GenericStackImageOnFly createStackImage(MdaSummary srcSummary, MdaImage imageAdded, int srcSize) {
		return new GenericStackImageOnFly(this, srcSize, null);		
	}	
}
