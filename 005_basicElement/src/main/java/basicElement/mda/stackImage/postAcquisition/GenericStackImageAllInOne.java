package basicElement.mda.stackImage.postAcquisition;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.dataProcessor.StackDataProcessorAllInOne;
import basicElement.mda.postAcquisition.imageData.ImageData;

/**
 * A GenericStackImage is a MdaImage where the behaviour doesn't depends on the specific source images
 * but rather computed in the processor. It can handle 1 or more images. 
 * It is composed of one or more source images taken into account by an external method that process them and generate Tags and ImageData
 * 
 * This class is used when you only 1 ImageData is computed. It's not possible if the processor provides Tags for more than one ImageData (use GenericStackImageMultiAllInOne for this)
 */
public class GenericStackImageAllInOne extends GenericStackImage<StackDataProcessorAllInOne>{
	

	public GenericStackImageAllInOne(StackDataProcessorAllInOne processor,int stackSize, ImageIndex imageIndex) {
		super(processor, stackSize, imageIndex);
	}
	@Override
	public ImageData computeImageData() {
		return processData();
	}
	
	@Override
	public final synchronized void setSrc(MdaImage srcImage,int index){
		synchronized (srcLock) {
			super.setSrc(srcImage, index);
			if(srcImage != null){
				// Each new source recomputes the data. The result stays null until the stack is
				// full.
				setData(processData());
			}
		}
	}
	/**
	 * Returns null until every source image has been received.
	 */
	private ImageData processData() {
		ImageData curData = null;
		if(getStackImageReceived() == getSrcImagesSize()){
			curData = processor.processSrcImage(this,imageIndex, srcImages);
		}
		return curData;
	}

}
