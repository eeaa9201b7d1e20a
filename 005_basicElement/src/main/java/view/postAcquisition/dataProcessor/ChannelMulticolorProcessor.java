/*
 * Builds multi-channel stack images whose channels each carry a color taken from the summary's
 * channel LUTs. Colors for all channels are built once per summary and cached. Each image then
 * gets only the colors of the channels present at its focus, matching the slot count from
 * ChannelDataProcessor.getSrcSize. processTags keeps the inherited tags and then sets a pixel type
 * four times the source pixel size.
 */
package view.postAcquisition.dataProcessor;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.stackImage.postAcquisition.ChannelColor;
import basicElement.mda.stackImage.postAcquisition.MultiChannelImageImpl;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.ChannelSummary;
import basicElement.mda.summary.MdaSummary;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChannelMulticolorProcessor implements ChannelDataProcessor {

	@Override
	public boolean isAllStackNeeded() {
		return true;
	}
	
	/**
	 * Keyed by source summary, so each summary keeps its own color array; entries are never
	 * removed here.
	 */
	private Map<MdaSummary, ChannelColor[]> colorsMap = new HashMap<>();
	
	@Override
	public MultiChannelImageImpl createStackImage(MdaSummary srcSummary, MdaImage imageAdded, int srcSize) {
		ChannelSummary channels = srcSummary.getChannels();
		int channelImageNumber = channels.getImageNumber();
		ChannelColor[] allColors = colorsMap.get(srcSummary);
		// The cached colors are rebuilt when missing or when their length no longer matches the
		// summary's channel image count.
		if (allColors == null || allColors.length != channelImageNumber) {
			allColors = new ChannelColor[channelImageNumber];

			for (int j = 0 ; j < channelImageNumber; j++) {
				ChannelObjSummary channelObj = channels.getChannelObj(j);
				// A missing channel object gets an empty name instead of failing.
				String name = channelObj == null ? "" : channelObj.getName();
				allColors[j] = new ChannelColor(name, ChannelColor.getColor(channels.getLut(j)), true);
				}
			colorsMap.put(srcSummary, allColors);
		}
		
		int focusIdx = imageAdded.getImageIndex().get(IndexType.focus);
		ChannelColor[] colors = new ChannelColor[srcSize];
		int colorIdx = 0;
		int chanIdx = 0;
		for (ChannelObjSummary channel : channels.getChannelList()) {
			// Same rule as getSrcSize: above focus 0, non-Z channels are skipped, so colors fills
			// exactly srcSize slots in channel order.
			if (channel.isZSeries() || focusIdx == 0) {
				colors[colorIdx] = allColors[chanIdx];
				colorIdx++;
			}
			chanIdx++;
		}
		
		return new MultiChannelImageImpl(srcSize, null, colors);
	}

	@Override
	public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
		return ChannelDataProcessor.super.processSummary(summary, srcImgCollection);
	}
	
	@Override
	public void processTags(MdaImage addedImage, JSONObject tags) throws JSONException {
		ChannelDataProcessor.super.processTags(addedImage, tags);
		// The output pixel size is four times the source one, while the source bit depth is kept.
		MMTags.setPixelType(tags, addedImage.getPixelSize()*4, addedImage.getBitDepth());
	}
}
