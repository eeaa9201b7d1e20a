/*
 * Splits a combined multichannel image back into its channel images. processIndex expands one
 * combined index into one index per channel present at that focus, and createImage returns the
 * wrapped source image at that channel position; processImage does no pixel work.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class ChannelMulticolorUndoProcessor implements DataProcessor {

    @Override
    public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
        MdaSummary newSum = summary.clone();
        // The output summary uses channels again, and its sorted list is refreshed to match.
        newSum.getChannels().setUsed(true);
        newSum.refreshSortedList();
        return newSum;
    }

    @Override
    public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempImage) {
        // A channel index past the wrapped sources gives no image.
        if (newImageIndex.get(IndexType.channel) < imageAdded.getSrcImagesSize()) {
            return imageAdded.getSrc(newImageIndex.get(IndexType.channel));
        } else {
            return null;
        }
    }

    @Override
    public void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> mdaImages, boolean newDataSet, Executor executor, DataProcessProgression onProgress) {
    }

    @Override
    public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
        int channelNb = 0;
        // Same focus rule as the channel processors: at focus 0 every channel counts, above it
        // only Z-series ones.
        for (ChannelObjSummary chan : srcSummary.getChannels().getChannelList()) {
            if (chan.isZSeries() || srcIndex.get(IndexType.focus) == 0) {
                channelNb++;
            }
        }
        // At least one index is produced even when no channel exists at this focus.
        if (channelNb < 1) {
            channelNb = 1;
        }
        List<ImageIndex> indexes = new ArrayList<>();
        for (int chanIdx = 0; chanIdx < channelNb; chanIdx++) {
            ImageIndex newIndex = srcIndex.clone();
            newIndex.set(IndexType.channel, chanIdx);
            indexes.add(newIndex);
        }
        return indexes;
    }

    @Override
    public boolean isWrapperProcess(MdaSummary srcSummary) {
        return true;
    }
}
