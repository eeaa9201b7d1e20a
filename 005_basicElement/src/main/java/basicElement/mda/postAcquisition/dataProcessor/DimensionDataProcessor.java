/*
 * Collapses the dimension named by getIndexType into single stack images. The summary marks that
 * dimension unused, and every source index is moved to position 0 along it, so all images along
 * the dimension feed one target. getSrcIndex gives an added image's slot in that stack, and
 * getSrcSize gives the stack length from the source dimension's image count.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.IndexType;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.summary.DimensionSummary;
import basicElement.mda.summary.MdaSummary;

import java.util.Collections;
import java.util.List;

public interface DimensionDataProcessor extends StackDataProcessor {

    @Override
    default MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
        MdaSummary newSum = summary.clone();
        DimensionSummary dimension = newSum.getDimension(getIndexType());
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
        // If dropping the dimension left none in use, time is switched on with one image and zero
        // interval so the summary still has a used dimension; for example, a focus-only
        // acquisition collapsed along focus becomes one time point.
        if (usedDim == 0) {
            newSum.getTime().setUsed(true);
            newSum.getTime().setImageNumber(1);
            newSum.getTime().setInterval(0l);
            newSum.refreshSortedList();
        }
        return newSum;
    }

    IndexType getIndexType();

    @Override
    default List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex index, MdaSummary curSummary) {
        ImageIndex newIndex = index.clone();
        // For example, focus indices 0 to 4 of a five-plane stack all become focus 0, so they
        // share one target index.
        newIndex.set(getIndexType(), 0);
        return Collections.singletonList(newIndex);
    }

    @Override
    default int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
        // The image's own position along the collapsed dimension is its slot in the stack, e.g.
        // focus 3 goes to slot 3.
        return imageAdded.getImageIndex().get(getIndexType());
    }

    @Override
    default int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex stackImageIndex) {
        DimensionSummary dimension = srcSummary.getDimension(getIndexType());
        if (dimension != null) {
            return dimension.getImageNumber();
        } else {
            // Without that dimension in the source summary, the stack holds a single image.
            return 1;
        }
    }

}
