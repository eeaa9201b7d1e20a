/*
 * Connects a data step to ImageJ. The summary and indices pass through unchanged, and each target
 * starts as an empty image at its index. processImage wraps the added image's processor in an
 * ImagePlus and makes it ImageJ's temporary current image. It then runs doImageJProcess and copies
 * the processor of the image ImageJ reports as current into every image to update.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.summary.MdaSummary;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

public interface ImageJProcessor extends DataProcessor {
    @Override
    default MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
        return summary;
    }

    @Override
    default MdaImage createImage(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex newImageIndex, MdaSummary curSummary, boolean tempImage) {
        return new MdaImageImpl(newImageIndex);
    }

    @Override
    default void processImage(MdaSummary srcSummary, MdaImage imageAdded, MdaSummary curSummary, List<MdaImage> imagesToUpdate, boolean newDataSet, Executor executor, DataProcessProgression onProgress) {
        ImagePlus inputIjImage = new ImagePlus("", imageAdded.getData().getImageProcessor());
        // Making the wrapped image current lets the commands or macros in doImageJProcess act on
        // it without opening a window.
        WindowManager.setTempCurrentImage(inputIjImage);
        try {
            doImageJProcess();
        } catch (Exception e) {
            // Failures are only printed; the result is still read from whatever image ImageJ
            // reports as current.
            e.printStackTrace();
        }
        // The output is read from the current image, so an operation that opens a new image has
        // that image's pixels copied.
        ImagePlus outputIjImage = IJ.getImage();
        for (MdaImage imageToUpdate : imagesToUpdate) {
            // Each target gets ImageData built from the same output processor.
            imageToUpdate.setData(ImageData.createImageData(outputIjImage.getProcessor()));
        }
    }

    public void doImageJProcess();

    @Override
    default List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
        return Collections.singletonList(srcIndex);
    }
}
