/*
 * Keeps only the channels taken by the chosen cameras and renumbers them densely. processSummary
 * rebuilds the channel groups from the kept channels, processIndex maps each source channel index
 * to its new position or drops the image, and createImage copies the image as it is, so no pixel
 * data changes. The index mapping is computed once per summary number and cached for later calls.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public class CameraFilterProcessor implements DataProcessor {

    /**
     * Camera names whose channels are kept, filled from the constructor argument.
     */
    private Set<String> cameras = new HashSet<>();
    /**
     * Per summary number, maps a source channel index to its kept channel index; only kept
     * channels have entries.
     */
    private Map<Integer, Map<Integer, Integer>> seqChannelIndexMap = new HashMap<>();

    public CameraFilterProcessor(Collection<String> cameras) {
        this.cameras.addAll(cameras);
    }

    @Override
    public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
        MdaSummary res = summary.clone();
        List<List<ChannelObjSummary>> channelsGroup = new ArrayList<>();
        for (ChannelObjSummary chan : res.getChannels().getChannelList()) {
            if (this.cameras.contains(chan.getCameraName())) {
                // Each kept channel becomes a group of its own.
                channelsGroup.add(Arrays.asList(chan));
            }
        }
        res.getChannels().setChannelGroups(channelsGroup);
        return res;
    }

    /**
     * Builds the mapping by walking the channel list in order: with cameras A, B, A and only A
     * kept, 0 maps to 0 and 2 maps to 1. The cache is keyed by summary number alone, so a later
     * summary with the same number gets the mapping built first.
     */
    private synchronized Map<Integer, Integer> getChannelIndexMap(MdaSummary summary) {
        synchronized (this.seqChannelIndexMap) {
            int summaryNum = summary.getSummaryNum();
            if (!this.seqChannelIndexMap.containsKey(summaryNum)) {
                Map<Integer, Integer> channelIndexMap = new HashMap<>();
                int chanIdx = 0;
                int newChanIdx = 0;
                for (ChannelObjSummary chan : summary.getChannels().getChannelList()) {
                    if (this.cameras.contains(chan.getCameraName())) {
                        channelIndexMap.put(chanIdx, newChanIdx);
                        newChanIdx++;
                    }
                    chanIdx++;
                }
                this.seqChannelIndexMap.put(summaryNum, channelIndexMap);
            }
            return this.seqChannelIndexMap.get(summaryNum);
        }
    }

    @Override
    public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempImage) {
        return imageAdded.clone();
    }

    @Override
    public void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> mdaImages, boolean newDataSet, Executor executor, DataProcessProgression onProgress) {
    }

    @Override
    public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
        int channelIdx = srcIndex.get(IndexType.channel);
        Map<Integer, Integer> channelIndexMap = getChannelIndexMap(srcSummary);
        if (channelIndexMap.containsKey(channelIdx)) {
            ImageIndex res = srcIndex.clone();
            res.set(IndexType.channel, channelIndexMap.get(channelIdx));
            return Collections.singletonList(res);
        }
        // Images from cameras that are not kept yield no index, so they are left out of the
        // result.
        return Collections.emptyList();
    }

}
