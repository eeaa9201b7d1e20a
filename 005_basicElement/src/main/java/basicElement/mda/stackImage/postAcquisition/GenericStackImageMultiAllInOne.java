package basicElement.mda.stackImage.postAcquisition;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.dataProcessor.StackDataProcessorMultiAllInOne;
import basicElement.mda.postAcquisition.imageData.ImageData;

import java.util.Arrays;

/**
 * A GenericStackImage is a MdaImage where the behaviour doesn't depends on the specific source images
 * but rather computed in the processor. It can handle 1 or more images. 
 * It is composed of one or more source images taken into account by an external method that process them and generate Tags and ImageData
 * 
 * !! It's compatible with processors that provides multiple ImageData for the generated sibling stack images.
 * If there's only one image per stack, use the GenericStackImageAllInOne that computes faster (since it doesn't need to retrieve information if there's multiple sibling images) !!
 */
public class GenericStackImageMultiAllInOne extends GenericStackImage<StackDataProcessorMultiAllInOne>{
	

	public GenericStackImageMultiAllInOne(StackDataProcessorMultiAllInOne processor, int stackSize, ImageIndex imageIndex) {
		super(processor, stackSize, imageIndex);
	}
	@Override
	public ImageData computeImageData() {
		ImageData curData = null;
		if(getStackImageReceived() == getSrcImagesSize()){
			// This image's place among its siblings picks which of the processor's outputs belongs
			// to it.
			int indexOf = getSiblingImages().indexOf(this);
			if(indexOf >= 0){
				ImageData[] processedDatas = processor.processSrcImage(getSequenceNum(),imageIndex, Arrays.asList(srcImages));
				// If this image is not among its siblings, or the processor returns too few
				// outputs, the data stays null.
				if(processedDatas != null && indexOf < processedDatas.length){
					curData = processedDatas[indexOf];
				}			
			}
		}
		return curData;
	}
	

}
