/*
 * Keeps only the images at one position along one dimension and removes that dimension from the
 * summary. processSummary marks the dimension unused, with the same one-time-point fallback used
 * when no dimension remains. processIndex passes matching images through with their index reset to
 * 0 on that dimension and drops the rest. createImage makes an empty image, and processImage gives
 * each target the source's tagged image unchanged, with no pixel processing.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MdaSummary;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONException;

public class DimensionFilterDataProcessor implements DataProcessor {
    /**
     * Dimension being filtered; it is also the one marked unused in the summary.
     */
    private IndexType indexType;
    /**
     * Position along indexType that is kept; images at any other position map to no target.
     */
    private int index;


    public DimensionFilterDataProcessor(IndexType indexType, int index) {
        this.indexType = indexType;
        this.index = index;
    }

    @Override
    public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
        MdaSummary newSum = summary.clone();
        DimensionSummary dimension = newSum.getDimension(indexType);
        if (dimension != null) {
            dimension.setUsed(false);
        }
        newSum.refreshSortedList();
        int usedDim = 0;
        for (DimensionSummary sum : newSum.getAllDimensions()) {
            if (sum.isUsed()) {
                usedDim++;
            }
        }
        // Filtering the only used dimension would leave none in use, so time is turned on with one
        // image and zero interval.
        if (usedDim == 0) {
            newSum.getTime().setUsed(true);
            newSum.getTime().setImageNumber(1);
            newSum.getTime().setInterval(0l);
            newSum.refreshSortedList();
        }
        return newSum;
    }

    @Override
    public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempImage) {
        try {
            // The new image starts empty; processImage later sets its tagged image.
            return new MdaImageImpl();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> imagesToUpdate, boolean newDataSet, Executor executor, DataProcessProgression onProgress) {
        // Each target takes the source's tagged image as it is, so the kept images carry the same
        // pixels and tags as the source.
        for (MdaImage image : imagesToUpdate) {
            image.setTaggedImage(imageAdded.getTaggedImage());
        }
    }

    @Override
    public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
        // With channel and 2, only channel-2 images pass. Their index is reset to 0 along the
        // filtered dimension, which the new summary no longer uses.
        if (srcIndex.get(indexType) == index) {
            ImageIndex newIndex = srcIndex.clone();
            newIndex.set(indexType, 0);
            return Collections.singletonList(newIndex);
        }
        return Collections.emptyList();
    }
}
