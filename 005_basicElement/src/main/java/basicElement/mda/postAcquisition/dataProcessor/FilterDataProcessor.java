/*
 * Applies a spatial median or average filter to each image and leaves the summary and indices
 * unchanged. Each target is built from exactly one source image: the stack size is 1 and the slot
 * is 0. processSrcImage moves a square window of side 2*radius+1, clipped at the borders, over the
 * image. It writes the median or mean of each window into a new image of compatible type.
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

import utils.Statistics;

public class FilterDataProcessor implements StackDataProcessorAllInOne {
    public enum FilterType {Median, Average}

    ;
    private FilterType type;
    /**
     * Half-width of the window; with 0 each window is the pixel itself, so the output equals the
     * input.
     */
    private int radius;

    public FilterDataProcessor(FilterType type, int radius) {
        this.type = type;
        this.radius = radius;
    }

    @Override
    public int getSrcIndex(MdaSummary srcSummary, MdaImage imageAdded, ImageIndex stackImageIndex) {
        // Each target stack holds only one source image, in slot 0.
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
        if (imageToProcess == null) {
            // The single source slot must be filled; an empty slot throws rather than yielding a
            // blank image.
            throw new InvalidParameterException();
        }

        ImageData dataToProcess = imageToProcess.getData();
        // Results go into a separate image so that windows read later still see original,
        // unfiltered neighbours.
        ImageData newData = dataToProcess.createCompatibleImageData();

        for (int y = 0; y < newData.getFullHeight(); y++) {
            // The window is clipped at the edges: with radius 2, pixel (0,0) uses rows and columns
            // 0 to 2, which is 9 values instead of 25.
            int yMinMat = Math.max(y - radius, 0);
            int yMaxMat = Math.min(y + radius, newData.getHeight() - 1);
            for (int x = 0; x < newData.getFullWidth(); x++) {
                int xMinMat = Math.max(x - radius, 0);
                int xMaxMat = Math.min(x + radius, newData.getWidth() - 1);
                // The array is sized to the clipped window, so edge pixels are filtered over fewer
                // values.
                double[] pixelsToProc = new double[(xMaxMat - xMinMat + 1) * (yMaxMat - yMinMat + 1)];
                int matIdx = 0;
                for (int yMat = yMinMat; yMat <= yMaxMat; yMat++) {
                    for (int xMat = xMinMat; xMat <= xMaxMat; xMat++) {
                        pixelsToProc[matIdx] = dataToProcess.getDoubleValue(xMat, yMat);
                        matIdx++;
                    }
                }
                double newPixel;
                switch (type) {
                    case Median:
                        newPixel = Statistics.getMedian2(pixelsToProc);
                        break;
                    case Average:
                        newPixel = Statistics.getAverage(pixelsToProc);
                        break;
                    default:
                        newPixel = dataToProcess.getDoubleValue(x, y);
                }
                newData.setDoubleValue(x, y, newPixel);
            }
        }
        return newData;

    }
}
