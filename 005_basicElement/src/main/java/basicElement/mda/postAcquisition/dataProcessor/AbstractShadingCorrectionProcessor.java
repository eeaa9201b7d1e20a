/*
 * Flat-field shading correction for single images: each image keeps its index and summary, and its
 * pixels are divided by a background image that a subclass supplies, then rescaled by that
 * background's average. processSrcImage checks that it received exactly one source, asks
 * getBackgroundImage for the matching background and hands both to the static process, which other
 * code can also call directly.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageCollection;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageAllInOne;
import basicElement.mda.summary.MdaSummary;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.List;

public abstract class AbstractShadingCorrectionProcessor implements StackDataProcessorAllInOne {

    /**
     * Each output image is built from one source, so the added image always goes into slot 0 of a
     * stack of size 1.
     */
    @Override
    public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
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
        if (srcImage == null || srcImage.length != 1 || srcImage[0] == null) {
            throw new InvalidParameterException();
        }
        MdaImage imageToProcess = srcImage[0];
        // A null background is allowed; process then returns the source's own data rather than a
        // corrected copy.
        MdaImage background = getBackgroundImage(imageToProcess);
        return process(imageToProcess, background);
    }

    public static ImageData process(MdaImage imageToProcess, MdaImage background) {
        ImageData newData;
        if (background == null) {
            newData = imageToProcess.getData();
        } else {
            double backgroundAverage = background.getAverage();
            ImageData backgroundData = background.getData();
            ImageData dataToProcess = imageToProcess.getData();
            newData = dataToProcess.createCompatibleImageData();
            // A background of a different size is resized with createMini to the image's width and
            // height, so both are read at the same coordinates.
            if ((backgroundData.getWidth() != dataToProcess.getWidth()) || (backgroundData.getHeight() != dataToProcess.getHeight())) {
                backgroundData = backgroundData.createMini(dataToProcess.getWidth(), dataToProcess.getHeight());
            }
            for (int y = 0; y < newData.getFullHeight(); y++) {
                for (int x = 0; x < newData.getFullWidth(); x++) {
                    for (int chan = 0; chan < newData.getChannelNumber(); chan++) {
                        int dataPixel = dataToProcess.getChannelIntValue(chan, x, y);
                        int backgroundPixel = backgroundData.getChannelIntValue(chan, x, y);
                        // Pixel times background average over background pixel: with data 100,
                        // average 200 and background 400 the result is 50. Division is done in
                        // double, so a zero background pixel gives infinity, which the int cast
                        // turns into Integer.MAX_VALUE and the clamp below caps; 0 over 0 gives
                        // NaN, which casts to 0.
                        int value = (int) ((dataPixel * backgroundAverage / backgroundPixel));
                        // Values beyond the bit depth's range are capped: at 8 bits anything from
                        // 256 up becomes 255.
                        if (value >= (1 << newData.getBitDepth())) {
                            value = (1 << newData.getBitDepth()) - 1;
                        }
                        newData.setChannelIntValue(chan, x, y, value);
                    }
                }
            }
        }
        return newData;
    }

    /**
     * Supplies the background for a given image, or null to leave that image uncorrected.
     */
    protected abstract MdaImage getBackgroundImage(MdaImage imageToProcess);
}
