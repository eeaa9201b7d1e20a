/*
 * Stack processor that keeps every source image and computes the result in one pass.
 * processSrcImage receives the whole source array once the stack is built, via the
 * GenericStackImageAllInOne that createStackImage creates.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageAllInOne;
import basicElement.mda.summary.MdaSummary;

public interface StackDataProcessorAllInOne extends StackDataProcessor{

	ImageData processSrcImage(GenericStackImageAllInOne image, ImageIndex index, MdaImage[] srcImage);
	
	@Override
	default boolean isAllStackNeeded() {
		return true;
	}

	@Override
	default GenericStackImageAllInOne createStackImage(MdaSummary srcSummary, MdaImage imageAdded, int srcSize) {
		return new GenericStackImageAllInOne(this, srcSize, null);		
	}
}
