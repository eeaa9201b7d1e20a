/*
 * Subtracts a background level from each image, one source image per output. The background is the
 * mean pixel value inside a ROI. The summary and index are passed through unchanged, and a null
 * ROI returns the source data untouched.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.imageTreatment.ImageStatistic;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageAllInOne;
import basicElement.mda.summary.MdaSummary;
import basicElement.roi.RoiData;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.List;

public class SubtractBackgroundProcessor implements StackDataProcessorAllInOne {

    private RoiData roi;

    public SubtractBackgroundProcessor(RoiData roi) {
        this.roi = roi;
    }

    @Override
    public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
        // Each output uses a single source image at slot 0, which matches the source size of 1
        // below.
        return 0;
    }

    @Override
    public int getSrcSize(MdaSummary srcSummary, ImageIndex srcIndex, ImageIndex stackImageIndex) {
        return 1;
    }

    @Override
    public MdaSummary processSummary(MdaSummary summary, MdaImageCollection srcImgCollection) {
        return summary;
    }

    @Override
    public List<ImageIndex> processIndex(MdaSummary srcSummary, ImageIndex srcIndex, MdaSummary curSummary) {
        return Collections.singletonList(srcIndex);
    }

    @Override
    public ImageData processSrcImage(GenericStackImageAllInOne image, ImageIndex index, MdaImage[] srcImage) {
        MdaImage imageToProcess = srcImage[0];
        // A missing source image is rejected rather than producing an empty result.
        if (imageToProcess==null)
            throw new InvalidParameterException();
        ImageData dataToProcess = imageToProcess.getData();
        if (roi==null)
            return dataToProcess;
        ImageData newData = dataToProcess.createCompatibleImageData();
        // Background is the mean over only the pixels inside the ROI.
        double background = ImageStatistic.imageMean(imageToProcess.getDataIterable(roi));
        for (int y = 0; y < newData.getFullHeight(); y++) {
            for (int x = 0; x < newData.getFullWidth(); x++) {
                // The difference is truncated toward zero, then clamped at 0. For example, with a
                // background of 30.6, a pixel of 100 becomes 69 and a pixel of 20 becomes 0.
                newData.setIntValue(x, y, Math.max(0, (int)(dataToProcess.getIntValue(x, y)-background)));
            }
        }
        return newData;
    }
}
