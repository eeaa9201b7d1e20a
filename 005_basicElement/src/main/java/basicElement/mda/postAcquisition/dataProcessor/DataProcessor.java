/*
 * Contract for a post-acquisition step that turns a source dataset into a derived one.
 * processSummary builds the derived summary, and processIndex maps each source index to the target
 * indices it feeds; the list may be empty to drop an image or hold one entry to keep it.
 * createImage builds the target image for an index, and processImage fills the images to update
 * from an added source image, reporting through DataProcessProgression. The default methods give
 * the behaviour of a step that supports no reload, has no extra metadata savers, needs the image
 * lock and is never a wrapper.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.io.ExtraMetadataWriter;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.summary.MdaSummary;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public interface DataProcessor {
    public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection);

    public MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempImage);

    /**
     * The default returns null, so a processor that does not override this gives no image back
     * when a saved dataset is reloaded.
     */
    default MdaImage reloadImage(MdaSummary srcSummary, MdaSummary curSummary, ImageIndex newImageIndex, JSONObject savedTags, boolean tempImage) {
        return null;
    }

    default void imagesReloaded(MdaSummary srcSummary, MdaSummary curSummary, List<MdaImage> reloadedImages, MdaImageCollection srcImages) {

    }

    public void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> imagesToUpdate, boolean newDataSet, Executor executor, DataProcessProgression onProgress);

    /**
     * Returns every target index the source index contributes to; an empty list means the source
     * image is left out.
     */
    public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary);

    default Collection<ExtraMetadataWriter> getExtraMetadataSavers() {
        return Collections.emptyList();
    }

    /**
     * Defaults to true; an implementer must override this to report that no lock is needed.
     */
    default boolean isImageLockNeeded() {
        return true;
    }

    default boolean isWrapperProcess(MdaSummary srcSummary) {
        return false;
    }
}
