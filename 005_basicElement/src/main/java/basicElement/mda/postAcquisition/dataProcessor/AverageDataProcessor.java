/*
 * Averages the source images of a stack pixel by pixel and channel by channel into one image, over
 * the width, height and channel count that all sources share.
 */
package basicElement.mda.postAcquisition.dataProcessor;

import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.stackImage.postAcquisition.GenericStackImageAllInOne;

public interface AverageDataProcessor extends StackDataProcessorAllInOne {

    @Override
    default ImageData processSrcImage(GenericStackImageAllInOne image, ImageIndex index, MdaImage[] srcImages) {
        // No sources gives no image rather than an error.
        if ((srcImages == null) || (srcImages.length == 0)) {
            return null;
        }

        ImageData firstImage = srcImages[0].getData();

        int width = firstImage.getFullWidth();
        int height = firstImage.getFullHeight();
        int chan = firstImage.getChannelNumber();
        // The output size is the smallest width, height and channel count among the sources, so
        // every source covers the area that is read.
        for (MdaImage srcImage : srcImages) {
            width = Math.min(width, srcImage.getWidth());
            height = Math.min(height, srcImage.getHeight());
            chan = Math.min(chan, srcImage.getChannelSize());
        }

        double[][] meanDatas = new double[chan][width * height];
        for (MdaImage srcImage : srcImages) {
            for (int c = 0; c < chan; c++) {
                ImageData data = srcImage.getData();

                for (int i = 0; i < (width * height); i++) {
                    meanDatas[c][i] += data.getChannelDoubleValue(c, i);
                }
            }
        }

        ImageData meanBuffImage = firstImage.createCompatibleImageData(width, height);

        for (int c = 0; c < chan; c++) {
            for (int i = 0; i < (width * height); i++) {
                // Sum divided by the source count: values 10, 20 and 30 at one pixel give 20.
                meanBuffImage.setChannelDoubleValue(c, i, meanDatas[c][i] / srcImages.length);
            }
        }

        return meanBuffImage;
    }
}
