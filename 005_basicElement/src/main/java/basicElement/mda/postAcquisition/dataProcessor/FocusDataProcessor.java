/*
 * Collapses the focus dimension. Indices move to focus 0, and the stack length comes from the
 * focus image count, except for channels without a Z series, whose stack is one image.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChannelSummary;
import basicElement.mda.summary.MdaSummary;

public interface FocusDataProcessor extends DimensionDataProcessor {
    @Override
    default IndexType getIndexType() {
        return IndexType.focus;
    }

    @Override
    default int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex stackImageIndex) {
        ChannelSummary chanDimension = srcSummary.getChannels();
        ChannelObjSummary channelObj=null;
        if(chanDimension!=null){
            channelObj= chanDimension.getChannelObj(srcIndex.get(IndexType.channel));
        }
        if(channelObj!=null){
            // For example, a channel whose isZSeries is false in a 10-plane acquisition gathers 1
            // image instead of 10.
            if (!channelObj.isZSeries()){
                return 1;
            }
        }

        // Reached when the channel is unknown, or when the channel does take a Z series.
        return DimensionDataProcessor.super.getSrcSize(srcSummary, srcIndex, stackImageIndex);
    }
}
