/*
 * Runs the RIM processing under the instance lock, so only one stack image is pushed and pulled at
 * a time across all channels. Wrapper initialization happens inside the same lock.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageAllInOne;

import java.util.List;

public class RimDataProcessorGlobalMutex extends RimDataProcessorAllInOne {


	public RimDataProcessorGlobalMutex(List<RimParameter> channel) {
		super(channel);
	}

	@Override
	public synchronized ImageData processSrcImage(GenericStackImageAllInOne image, ImageIndex index, MdaImage srcImage[]) {
		int channelId = index.get(IndexType.channel);
		initializeWrapper();
		return process(srcImage, channelId);
	}

}
