/*
 * Computes ratio images between pairs of channels, one 32-bit float output channel per configured
 * pair. allNumDenom holds, for each output, one numerator and denominator pair per summary number;
 * a pair is used only when it is present for that summary and both of its channels exist, and
 * processSummary, processIndex and getSrcIndex all follow that rule so output channel numbers
 * agree. Each output stacks two sources, the numerator in slot 0 and the denominator in slot 1,
 * and processSrcImage divides them pixel by pixel, masking pixels below thresholds taken from an
 * optional ROI.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.imageData.FloatImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageAllInOne;
import basicElement.mda.stackImage.postAcquisition.IndexesInt;
import basicElement.mda.summary.ChannelObjSummary;
import basicElement.mda.summary.MdaSummary;
import basicElement.roi.PointInt;
import basicElement.roi.RoiData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.stat.descriptive.moment.StandardDeviation;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelRatioDataProcessor implements StackDataProcessorAllInOne {

    /**
     * Indexed first by output entry, then by summary number; index1 is the numerator channel and
     * index2 the denominator; an entry may hold null or be shorter than the summary number.
     */
    private IndexesInt[][] allNumDenom;
    /**
     * Optional region whose mean plus a multiple of its standard deviation sets a cut-off for each
     * of the two channels; null means thresholds of 0.
     */
    private RoiData roiThreshold;
    /**
     * Multiplier applied to the ROI's standard deviation when the thresholds are built.
     */
    private double standardDevDelta;

    public ChannelRatioDataProcessor(IndexesInt[][] param, RoiData roiThreshold, double standardDevDelta) {
        this.allNumDenom = param;
        this.roiThreshold = roiThreshold;
        this.standardDevDelta = standardDevDelta;
    }

    @Override
    public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
        int srcChannelIdx = imageAdded.getImageIndex().get(IndexType.channel);
        int channelIdx = stackImageIndex.get(IndexType.channel);
        // The stack's output channel picks the pair; the added image goes into slot 0 when it is
        // that pair's numerator, slot 1 when it is the denominator, and -1 is returned otherwise.
        IndexesInt indexes = pairAt(srcSummary, channelIdx);
        if (indexes.index1 == srcChannelIdx) {
            return 0;
        } else if (indexes.index2 == srcChannelIdx) {
            return 1;
        }
        return -1;
    }

    /**
     * Returns this summary's pair from one entry, or null when the entry is too short, holds null
     * or names a channel the summary lacks.
     */
    private IndexesInt keptPair(MdaSummary summary, IndexesInt[] indexesSeq) {
        int sumIdx = summary.getSummaryNum();
        IndexesInt numDenom = sumIdx < indexesSeq.length ? indexesSeq[sumIdx] : null;
        return numDenom != null && summary.getChannels().getChannelObj(numDenom.index1) != null
                && summary.getChannels().getChannelObj(numDenom.index2) != null ? numDenom : null;
    }

    /**
     * Finds the pair of the outIdx-th kept entry, counting only entries that keptPair accepts:
     * with entries kept, skipped, kept, an outIdx of 1 returns the third entry's pair.
     */
    private IndexesInt pairAt(MdaSummary summary, int outIdx) {
        for (IndexesInt[] indexesSeq : this.allNumDenom) {
            IndexesInt numDenom = keptPair(summary, indexesSeq);
            if (numDenom != null && outIdx-- == 0)
                return numDenom;
        }
        return null;
    }

    @Override
    public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex stackImageIndex) {
        // Every ratio needs exactly the numerator and denominator images.
        return 2;
    }

    @Override
    public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
        MdaSummary clone = summary.clone();
        int sumIdx = summary.getSummaryNum();
        List<List<ChannelObjSummary>> channelGroupList = new ArrayList<>();
        if (allNumDenom != null) {
            for (IndexesInt[] indexesSeq : allNumDenom) {
                if (sumIdx < indexesSeq.length) {
                    IndexesInt numDenom = indexesSeq[sumIdx];
                    if (numDenom != null) {
                        ChannelObjSummary chanNum = summary.getChannels().getChannelObj(numDenom.index1);
                        ChannelObjSummary chanDenom = summary.getChannels().getChannelObj(numDenom.index2);
                        if (chanNum != null && chanDenom != null) {
                            // The ratio channel copies the numerator channel's settings with a
                            // fresh LUT and is named numerator over denominator, such as A / B.
                            ChannelObjSummary ratioChan = new ChannelObjSummary(chanNum);
                            ratioChan.getBasePresetChannel().setLut(new ScaleAndLut());
                            ratioChan.getBasePresetChannel().setName(chanNum.getName() + " / " + chanDenom.getName());
                            channelGroupList.add(Collections.singletonList(ratioChan));
                        }
                    }
                }
            }
        }
        clone.getChannels().setChannelGroups(channelGroupList);
        return clone;
    }

    @Override
    public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
        int srcChannelIdx = srcIndex.get(IndexType.channel);
        List<ImageIndex> imageIndexes = new ArrayList<>(this.allNumDenom.length);
        int newChannelIdx = 0;
        for (IndexesInt[] indexesSeq : this.allNumDenom) {
            // Like processSummary, entries with no pair or channels for this summary number are
            // skipped, and output channels follow the kept entries.
            IndexesInt numDenom = keptPair(srcSummary, indexesSeq);
            if (numDenom == null)
                continue;
            // A source channel can feed several ratios: with pairs (0,1) and (2,1), channel 1
            // yields indexes for outputs 0 and 1, channel 0 only for output 0, and channel 3 none.
            if (numDenom.index1 == srcChannelIdx || numDenom.index2 == srcChannelIdx) {
                ImageIndex newImageIndex = srcIndex.clone();
                newImageIndex.set(IndexType.channel, newChannelIdx);
                imageIndexes.add(newImageIndex);
            }
            newChannelIdx++;
        }
        return imageIndexes;
    }

    @Override
    public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempData) {
        MdaImage image = StackDataProcessorAllInOne.super.createImage(srcSummary, imageAdded, newImageIndex, curSummary, tempData);
        // The name comes from the output summary, so the naming from processSummary applies to
        // both the image and its channel-name tag.
        String name = curSummary.getChannels().getChannelObj(newImageIndex.get(IndexType.channel)).getName();
        image.setName(name);
        try {
            MMTags.setChannelName(image.getTags(), name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return image;
    }

    @Override
    public ImageData processSrcImage(GenericStackImageAllInOne image, ImageIndex index, MdaImage[] srcImage) {
        MdaImage numenatorImage = srcImage[0];
        MdaImage denominatorImage = srcImage[1];
        // Sources of different sizes cannot be divided pixel for pixel and raise
        // IllegalArgumentException below.
        if (numenatorImage.getWidth() == denominatorImage.getWidth() && numenatorImage.getHeight() == denominatorImage.getHeight()) {
            ImageData numenatorData = numenatorImage.getData();
            ImageData denominatorData = denominatorImage.getData();
            // Missing pixel data yields a 1 by 1 image holding NaN instead of an error.
            if (numenatorData == null) {
                return new FloatImageData(1, 1, 32, new float[]{Float.NaN});
            }
            if (denominatorData == null) {
                return new FloatImageData(1, 1, 32, new float[]{Float.NaN});
            }

            double numeratorThreshold = 0;
            double denominatorThreshold = 0;
            if (this.roiThreshold != null) {
                int pointCount = 0;
                // StandardDeviation(false) gives the population form, dividing by n rather than n
                // - 1.
                StandardDeviation numStdDev = new StandardDeviation(false);
                StandardDeviation denomStdDev = new StandardDeviation(false);
                for (PointInt point : roiThreshold.getPoints()) {
                    double numVal = numenatorData.getDoubleValue(point.x, point.y);
                    double denomVal = denominatorData.getDoubleValue(point.x, point.y);
                    numStdDev.increment(numVal);
                    denomStdDev.increment(denomVal);
                    numeratorThreshold += numVal;
                    denominatorThreshold += denomVal;
                    pointCount++;
                }
                if (pointCount != 0) {
                    // Each threshold is the ROI mean plus delta times the standard deviation: ROI
                    // values 10 and 20 give mean 15 and deviation 5, so with delta 2 the cut-off
                    // is 25. An ROI with no points leaves both thresholds at 0.
                    numeratorThreshold = numeratorThreshold / pointCount + (this.standardDevDelta * numStdDev.getResult());
                    denominatorThreshold = denominatorThreshold / pointCount + (this.standardDevDelta * denomStdDev.getResult());
                }
            }

            float[] floatPixels = new float[denominatorImage.getWidth() * denominatorImage.getHeight()];
            for (int n = 0; n < (denominatorImage.getWidth() * denominatorImage.getHeight()); n++) {
                double pixel2 = denominatorData.getDoubleValue(n);
                double pixel1 = numenatorData.getDoubleValue(n);
                float val;
                // Pixels below either threshold become NaN; with no ROI the thresholds are 0, so
                // only negative values are masked. A zero denominator gives 0 rather than
                // infinity.
                if ((pixel1 < numeratorThreshold) || (pixel2 < denominatorThreshold)) {
                    val = Float.NaN;
                } else if (pixel2 == 0) {
                    val = 0;
                } else {
                    val = (float) (pixel1 / pixel2);
                }
                floatPixels[n] = val;
            }

            return new FloatImageData(denominatorImage.getWidth(), denominatorImage.getHeight(), 32, floatPixels);
        } else {
            throw new IllegalArgumentException(String.format("Invalid image dimensions : (%d, %d) != (%d, %d)", numenatorImage.getWidth(), numenatorImage.getHeight(), denominatorImage.getWidth(), denominatorImage.getHeight()));
        }
    }

    @Override
    public void processTags(MdaImage addedImage, JSONObject tags) throws JSONException {
        // Matches the 32-bit float data that processSrcImage returns.
        MMTags.setPixelType(tags, "GRAY32Float");
    }
}
