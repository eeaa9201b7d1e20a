/*
 * Default channel-axis handling for processors that stack images along the channel dimension,
 * where channels that are not Z-series exist only at focus 0.
 */
package basicElement.mda.postAcquisition.dataProcessor;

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
        // Counts the channels present at this focus: all of them at focus 0, only the Z-series
        // ones above it.
        int channelNb = 0;
        for (ChannelObjSummary chan : srcSummary.getChannels().getChannelList()) {
            if (chan.isZSeries() || srcIndex.get(IndexType.focus) == 0) {
                channelNb++;
            }
        }
        return channelNb;
    }

    @Override
    default int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
        int channelIdx = imageAdded.getImageIndex().get(IndexType.channel);
        int focusIdx = imageAdded.getImageIndex().get(IndexType.focus);
        // The inherited index drops by one for each earlier non-Z-series channel when focus is
        // above 0, since those channels are absent from the stack: with channels Z, non-Z, Z and
        // image channel 2 at focus 3, an inherited 2 becomes 1.
        int srcIdx = DimensionDataProcessor.super.getSrcIndex(srcSummary, imageAdded, stackImageIndex);
        int curIdx = 0;
        for (ChannelObjSummary chan : srcSummary.getChannels().getChannelList()) {
            if (curIdx == channelIdx) {
                break;
            }
            if (!chan.isZSeries() && focusIdx > 0) {
                srcIdx--;
            }
            curIdx++;
        }
        return srcIdx;
    }

}
