/*
 * Merges groups of source channels into single output channels by per-pixel maximum, which it
 * inherits from MaxDataProcessor. Each element of allNumDenom lists, per sequence number, the
 * source channels of one group. A group is kept for a summary when its list for that sequence is
 * non-empty and its first channel exists. Output channel k is the k-th kept group: processSummary
 * names it after that first channel, and processIndex maps source channels onto these numbers.
 * getSrcIndex and getSrcSize place each source image within its group.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import view.postAcquisition.dataProcessor.MultiMergeChannelProcessParam;

public class MultiMergeChannelProcessor implements MaxDataProcessor {
	private List<MultiMergeChannelProcessParam.MultiMergeChannelElem> allNumDenom;

	public MultiMergeChannelProcessor(List<MultiMergeChannelProcessParam.MultiMergeChannelElem> list) {
		this.allNumDenom = list;
	}

	@Override
	public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
		int sumIdx = srcSummary.getSummaryNum();
		int srcChannelIdx = imageAdded.getImageIndex().get(IndexType.channel);
		int channelIdx = stackImageIndex.get(IndexType.channel);
		List<Integer> indexes = groupAt(srcSummary, channelIdx).getIndexesPerSequences().get(sumIdx);
		// The slot is the channel's position in the group's list: for the list [2, 0], source
		// channel 0 goes to slot 1, and a channel absent from the list gives -1.
		return indexes.indexOf(srcChannelIdx);
	}

	private boolean isKept(MdaSummary summary, MultiMergeChannelProcessParam.MultiMergeChannelElem elem) {
		List<Integer> numDenom = elem.getIndexesPerSequences().get(summary.getSummaryNum());
		return numDenom != null && !numDenom.isEmpty()
				&& summary.getChannels().getChannelObj(numDenom.get(0)) != null;
	}

	private MultiMergeChannelProcessParam.MultiMergeChannelElem groupAt(MdaSummary summary, int outIdx) {
		for (MultiMergeChannelProcessParam.MultiMergeChannelElem elem : allNumDenom) {
			// Because of the short-circuit, the post-decrement only runs for kept groups; with A
			// and C kept and B skipped, outIdx 1 passes A, skips B and returns C.
			if (isKept(summary, elem) && outIdx-- == 0)
				return elem;
		}
		return null;
	}

	@Override
	public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex stackImageIndex) {
		// The stack size equals the number of source channels listed for the group in this
		// sequence.
		return groupAt(srcSummary, stackImageIndex.get(IndexType.channel)).getIndexesPerSequences()
				.get(srcSummary.getSummaryNum()).size();
	}

	@Override
	public MdaSummary processSummary(final MdaSummary summary, MdaImageCollection srcImgCollection) {
		MdaSummary clone = summary.clone();
		// Here we define which channel we keep.
		// The first channel of each multi merge.
		int sumIdx = summary.getSummaryNum();
		List<List<ChannelObjSummary>> channelGroupList = new ArrayList<>();
		if (allNumDenom != null) {
			for (MultiMergeChannelProcessParam.MultiMergeChannelElem indexesSeq : allNumDenom) {
				if (indexesSeq.getIndexesPerSequences().containsKey(sumIdx)) {
					List<Integer> numDenom = indexesSeq.getIndexesPerSequences().get(sumIdx);
					if (numDenom != null && !numDenom.isEmpty()) {
						ChannelObjSummary chan1 = summary.getChannels().getChannelObj(numDenom.get(0));
						if (chan1 != null)
							channelGroupList.add(Collections.singletonList(new ChannelObjSummary(chan1)));
					}
				}
			}

		}
		// The output summary has one channel group per kept group, each holding a copy of that
		// group's first channel.
		clone.getChannels().setChannelGroups(channelGroupList);
		return clone;
	}

	@Override
	public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
		int sumIdx = srcSummary.getSummaryNum();
		int srcChannelIdx = srcIndex.get(IndexType.channel);
		List<ImageIndex> imageIndexes = new ArrayList<>();
		int newChannelIdx = 0;
		for (MultiMergeChannelProcessParam.MultiMergeChannelElem indexesSeq : allNumDenom) {
			// As in processSummary, groups lacking this sequence or their first channel are skipped.
			if (!isKept(srcSummary, indexesSeq))
				continue;
			if (indexesSeq.getIndexesPerSequences().get(sumIdx).contains(srcChannelIdx)) {
				ImageIndex newImageIndex = srcIndex.clone();
				newImageIndex.set(IndexType.channel, newChannelIdx);
				imageIndexes.add(newImageIndex);
			}
			// The output channel number follows each kept group's position in the list, so a source
			// channel belonging to several groups is sent to each of them.
			newChannelIdx++;
		}
		return imageIndexes;
	}
}
