/*
 * Counts and positions channels for processors that work along the channel dimension, where a
 * channel that is not a Z series is only present at focus index 0. getSrcSize counts the channels
 * present at the given focus. getSrcIndex starts from the inherited source index and, for an image
 * above focus 0, lowers it by one for each preceding non-Z channel.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;

public interface ChannelDataProcessor extends DimensionDataProcessor {
	@Override
	default IndexType getIndexType() {
		return IndexType.channel;
	}
	
	@Override
	default int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex stackImageIndex) {
		int channelNb = 0;
		for (ChannelObjSummary chan : srcSummary.getChannels().getChannelList()) {
			// A channel counts unless it is not a Z series while focus is nonzero; channels [Z,
			// non-Z, Z] give 3 at focus 0 and 2 at focus 1.
			if (!(!chan.isZSeries() && srcIndex.get(IndexType.focus) != 0))
				channelNb++;
		}
		return channelNb;
	}
	
	@Override
	default int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
		int channelIdx = imageAdded.getImageIndex().get(IndexType.channel);
		int focusIdx = imageAdded.getImageIndex().get(IndexType.focus);
		int srcIdx = DimensionDataProcessor.super.getSrcIndex(srcSummary, imageAdded, stackImageIndex);
		int curIdx = 0;
		for (ChannelObjSummary chan : srcSummary.getChannels().getChannelList()) {
			if (curIdx == channelIdx)
				break;
			// Channels [non-Z, Z, Z] and an image at channel 2, focus 1: the two preceding
			// channels are checked, one is non-Z, so srcIdx drops by 1.
			if (!chan.isZSeries() && focusIdx > 0) 
				srcIdx--;
			curIdx++;
		}
		return srcIdx;
	}
}
