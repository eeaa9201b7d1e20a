/*
 * Combines the channel images of one position into a single multichannel image and colours each
 * channel from its LUT. createStackImage picks the colours of the channels present at the image's
 * focus, using the same rule as the inherited getSrcSize. It builds a mosaic-aligned variant when
 * the added image is mosaic aligned.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.mosaic.MosaicAlignedImage;
import basicElement.mda.postAcquisition.mosaic.MosaicAlignedMultiChannelImage;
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
     * Colours for all channels of each summary, built on first use and reused for later stack
     * images.
     */
    private Map<MdaSummary, ChannelColor[]> colorsMap = new HashMap<>();

    @Override
    public MultiChannelImageImpl createStackImage(MdaSummary srcSummary, MdaImage imageAdded, int srcSize) {
        boolean isMosaic = (imageAdded instanceof MosaicAlignedImage);
        ChannelSummary channels = srcSummary.getChannels();
        int channelImageNumber = channels.getImageNumber();
        ChannelColor[] allColors = colorsMap.get(srcSummary);
        // The array is rebuilt when it is missing or when the channel image count no longer
        // matches its length.
        if (allColors == null || allColors.length != channelImageNumber) {
            allColors = new ChannelColor[channelImageNumber];
            for (int j = 0; j < channelImageNumber; j++) {
                ChannelObjSummary channelObj = channels.getChannelObj(j);
                // A missing channel object gets an empty name but still takes a colour from the
                // LUT at that position.
                String name = (channelObj == null) ? "" : channelObj.getName();
                allColors[j] = new ChannelColor(name, ChannelColor.getColor(channels.getLut(j)), true);
            }
            colorsMap.put(srcSummary, allColors);
        }
        int focusIdx = imageAdded.getImageIndex().get(IndexType.focus);

        ChannelColor[] colors = new ChannelColor[srcSize];
        int colorIdx = 0;
        int chanIdx = 0;
        // allColors is indexed by position in the channel list and colors by position in the
        // stack: at focus 2 with channels Z, non-Z, Z, colors receives entries 0 and 2 of
        // allColors.
        for (ChannelObjSummary channel : channels.getChannelList()) {
            if (channel.isZSeries() || focusIdx == 0) {
                colors[colorIdx] = allColors[chanIdx];
                colorIdx++;
            }
            chanIdx++;
        }
        if (isMosaic) {
            return new MosaicAlignedMultiChannelImage(srcSize, null, colors);
        } else {
            return new MultiChannelImageImpl(srcSize, null, colors);
        }
    }

    @Override
    public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
        return ChannelDataProcessor.super.processSummary(summary, srcImgCollection);
    }

    @Override
    public void processTags(MdaImage addedImage, JSONObject tags) throws JSONException {
        ChannelDataProcessor.super.processTags(addedImage, tags);
        // The pixel type is set from four times the source pixel size together with the bit depth.
        MMTags.setPixelType(tags, addedImage.getPixelSize() * 4, addedImage.getBitDepth());
    }
}
