/*
 * Runs the RIM processing with one lock per channel. Images of different channels can be pushed
 * and pulled concurrently, while each channel's pushes and pull stay ordered.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageAllInOne;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RimDataProcessorChannelMutex extends RimDataProcessorAllInOne {

	/**
	 * Channel-to-lock map, filled lazily and guarded by its own monitor, so two threads never
	 * create different locks for the same channel.
	 */
	private Map<Integer, Object> lockMap = new HashMap<>();
	
	public RimDataProcessorChannelMutex(List<RimParameter> channels) {
		super(channels);
	}

	@Override
	public ImageData processSrcImage(GenericStackImageAllInOne image, ImageIndex index, MdaImage srcImage[]) {
		initializeWrapper();
		int channelId = index.get(IndexType.channel);
		// One lock per channel: images of the same channel are processed one at a time
		Object lock;
		synchronized(lockMap) {
			lock = lockMap.computeIfAbsent(channelId, k -> new Object());
		}
		synchronized(lock) {
			return process(srcImage, channelId);
		}
	}

}
