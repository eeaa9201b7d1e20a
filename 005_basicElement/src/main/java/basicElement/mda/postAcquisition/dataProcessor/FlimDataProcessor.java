/*
 * Collapses the flim dimension. When the source is a FLIM acquisition, the gated images of each
 * channel are merged into one image by ComputeFlimOptimized. Otherwise the step acts as a wrapper
 * and passes source images through. createImage stores the channel's gate delay and width in the
 * new image's tags, and processSrcImage reads them back together with per-channel thresholds from
 * FlimParameter. The summary loses the flim dimension and every channel gets a new ScaleAndLut.
 * getSrcSize sets the stack length from the FLIM channel's stack size only once that channel's
 * FLIM is done.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.NoData;
import basicElement.mda.stackImage.postAcquisition.ComputeFlimOptimized;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageAllInOne;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.FlimChannelSummary;
import basicElement.mda.summary.FlimSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.flim.MdaFlimSummary;

import com.galrolia.utils.number.parser.NumberParser;

import org.json.JSONException;
import org.json.JSONObject;

import view.postAcquisition.dataProcessor.FlimParameter;

public class FlimDataProcessor implements DimensionDataProcessor, StackDataProcessorAllInOne {
    /**
     * Tag keys shared by createImage, which writes them, and processSrcImage, which requires both
     * before it computes FLIM.
     */
    private static final String GATE_WIDTH = "GateWidth";
    private static final String GATE_DELAY = "GateDelay";

    private FlimParameter param;

    public FlimDataProcessor(FlimParameter param) {
        // A null parameter is replaced by a default FlimParameter, so threshold lookups never need
        // a null check.
        if (param == null) {
            this.param = new FlimParameter();
        } else {
            this.param = param;
        }
    }

    @Override
    public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData) {
        // For a non-FLIM source, the added image itself is returned and no new image is created.
        if (isFlimAcquisition(srcSummary)) {
            MdaImage image = DimensionDataProcessor.super.createImage(srcSummary, imageAdded, newImageIndex, curSummary, tempData);
            image.setName("FLIM");
            if (srcSummary instanceof MdaFlimSummary) {
                // The channel position of the new index selects that channel's gate settings.
                FlimChannelSummary flimChannel = ((MdaFlimSummary) srcSummary).getFlim().getFlimChannel(newImageIndex.get(IndexType.channel));
                if (flimChannel != null) {
                    try {
                        JSONObject tags = image.getTags();
                        tags.put(GATE_DELAY, flimChannel.getGateDelay());
                        tags.put(GATE_WIDTH, flimChannel.getGateWidth());
                        MMTags.setBitDepth(tags, 16);
                        image.setTags(tags);
                    } catch (JSONException e) {
                        // On a JSON error, the image is still returned, but without the gate tags
                        // and bit depth.
                        e.printStackTrace();
                    }
                }

            }

            return image;
        }
        return imageAdded;

    }


    private static boolean isFlimAcquisition(MdaSummary srcSummary) {
        // Both must hold: the summary must be an MdaFlimSummary, and its flim part must be in use.
        return srcSummary instanceof MdaFlimSummary && ((MdaFlimSummary) srcSummary).getFlim().isUsed();
    }

    @Override
    public boolean isWrapperProcess(MdaSummary srcSummary) {
        // Any source that is not a FLIM acquisition is handled as a wrapper.
        return !isFlimAcquisition(srcSummary);
    }

    @Override
    public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
        MdaSummary newSummary = DimensionDataProcessor.super.processSummary(summary, srcImgCollection);
        for (ChannelObjSummary chan : newSummary.getChannels().getChannelList()) {
            // Every channel's display scaling is replaced with a new ScaleAndLut, dropping the
            // source's LUT settings.
            chan.getBasePresetChannel().setLut(new ScaleAndLut());
        }
        return newSummary;
    }

    @Override
    public ImageData processSrcImage(GenericStackImageAllInOne image, ImageIndex index, MdaImage[] srcImage) {
        JSONObject tags = image.getTags();
        // FLIM needs at least two gated images and both gate tags; one image has its data returned
        // unchanged, and no images gives a NoData placeholder.
        if (srcImage.length > 1 && tags.has(GATE_DELAY) && tags.has(GATE_WIDTH)) {

            int stepDelay = tags.optInt(GATE_DELAY);
            // The gate width may be stored as a number or as text; text is parsed with
            // NumberParser, and a missing value gives 0. The delay uses optInt, which gives 0 when
            // the value cannot be converted.
            Object gateWidthObj = tags.opt(GATE_WIDTH);
            int gateWidth;
            if (gateWidthObj instanceof Number) {
                gateWidth = ((Number) gateWidthObj).intValue();
            } else {
                if (gateWidthObj != null) {
                    gateWidth = NumberParser.parseInt(gateWidthObj.toString());
                } else {
                    gateWidth = 0;
                }
            }
            String channelName = MMTags.getChannelName(tags);
            // Thresholds are looked up by the channel name in the image tags, so each channel can
            // have its own range.
            int thresholdMin = param.getThresholdMin(channelName);
            int thresholdMax = param.getThresholdMax(channelName);
            return ComputeFlimOptimized.flimProcess(srcImage, stepDelay, gateWidth, thresholdMin, thresholdMax);
        } else if (srcImage.length > 0) {
            return srcImage[0].getData();
        }
        return new NoData(1, 1, 8, 1, 1);
    }

    @Override
    public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex stackImageIndex) {
        if (srcSummary instanceof MdaFlimSummary) {
            FlimSummary flim = ((MdaFlimSummary) srcSummary).getFlim();
            FlimChannelSummary flimChannel = flim.getFlimChannel(srcIndex.get(IndexType.channel));
            if (flimChannel != null) {
                // Until isFlimDone is true, the stack is one image long; after that it spans the
                // channel's full stack size.
                return flimChannel.isFlimDone() ? flimChannel.getStackSize() : 1;
            }
        }
        // With no FLIM channel data, the length falls back to the flim dimension's image count, or
        // 1 if that dimension is absent.
        return DimensionDataProcessor.super.getSrcSize(srcSummary, srcIndex, stackImageIndex);
    }

    @Override
    public IndexType getIndexType() {
        return IndexType.flim;
    }
}
