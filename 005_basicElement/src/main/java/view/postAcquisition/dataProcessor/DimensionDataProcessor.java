/*
 * Gives default behaviour to stack processors that collapse one dimension, chosen by getIndexType,
 * into a single plane. The output summary drops that dimension, every source index maps to
 * position 0 along it, and the stack for an output image is sized by the source dimension's image
 * count.
 */
package view.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.dataProcessor.StackDataProcessor;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MdaSummary;

import java.util.Collections;
import java.util.List;

public interface DimensionDataProcessor extends StackDataProcessor {
    @Override
    default MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
        // Works on a clone so the source summary is left unchanged, and refreshSortedList runs
        // after each change to the used flags.
        MdaSummary newSum = summary.clone();
        DimensionSummary dimension = newSum.getDimension(getIndexType());
        if(dimension != null) {
            dimension.setUsed(false);
        }
        newSum.refreshSortedList();
        int usedDim = 0;
        for(DimensionSummary sum : newSum.getAllDimensions()) {
            if(sum.isUsed()) {
                usedDim++;
            }
        }
        // Keep at least one used dimension: fall back to a single time point
        if(usedDim == 0) {
            newSum.getTime().setUsed(true);
            newSum.getTime().setImageNumber(1);
            newSum.getTime().setInterval(0L);
            newSum.refreshSortedList();
        }
        return newSum;
    }

    IndexType getIndexType();

    @Override
    default List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex index, MdaSummary curSummary) {
        ImageIndex newIndex = index.clone();
        // Example: focus index 3 and focus index 0 both become focus 0, so every plane along the
        // dimension feeds one output image.
        newIndex.set(getIndexType(), 0);
        return Collections.singletonList(newIndex);
    }

    @Override
    default int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
        // The added image's own position along the collapsed dimension says where it sits in the
        // stack.
        return imageAdded.getImageIndex().get(getIndexType());
    }

    @Override
    default int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex stackImageIndex) {
        // A dimension missing from the source summary counts as a single image.
        DimensionSummary dimension = srcSummary.getDimension(getIndexType());
        if(dimension != null) {
            return dimension.getImageNumber();
        } else {
            return 1;
        }
    }
}
