/*
 * Defines the contract for one image of a multi-dimensional acquisition: its size and pixel
 * format, its ImageIndex, pixel data, JSON tags, LUT, statistics and histograms (optionally
 * restricted to ROIs), save state, lock, and links to source and sibling images. The default
 * methods derive their answers only from the abstract ones. For example, completeness combines the
 * data and tag checks, and the allowed pixel range switches from the bit depth to the measured min
 * and max when the tags describe float pixels.
 */
package basicElement.mda.postAcquisition;

import basicElement.fxElement.chart.BasicStat;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.ImageLoaderSaverI;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ImageDataAndOffset;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.RoiData;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.function.Consumer;

import javafx.scene.image.Image;

import org.json.JSONException;
import org.json.JSONObject;

import utils.RectangleDouble;

public interface MdaImage extends Cloneable {
    public int getNum();
    public int getWidth();
    public int getHeight();
    public int getPixelSize();
    public void setStorageIndex(ImageIndex position);
    /**
     * Unless overridden, the storage slot is the same as the image index.
     */
    public default ImageIndex getStorageImageIndex() {
        return getImageIndex();
    }
    public ImageIndex getImageIndex();
    public ImageData getData();

    public JSONObject getTags();
    public void setTags(JSONObject tags);
    public Image getAutoScaledFx();
    public ScaleAndLut getLut();
    public void setLut(ScaleAndLut lut);
    public boolean isSaved();
    public void setNum(int maxNum);
    public void setSaved(boolean saved);

    /**
     * Saves with no ROIs by passing null to save(Collection).
     */
    public default void save() {
        save(null);
    }
    public void save(Collection<RoiData> rois);
    public void setImageDimension(int width, int height, int channel, int pixelSize);

    public int getNumWithOffset();
    public double getMax();

    public TaggedImage getTaggedImage();
    public void setTaggedImage(TaggedImage im) throws JSONException;
    public void setImageLoaderSaver(ImageLoaderSaverI imLoader);
    public int getBitDepth();
    public double getMin();
    public BasicStat getBasicStat();
    public Iterable<Number> getDataIterable();

    public int[] getHistogram();
    public int[] getHistogram256();
    public Image getFxMini();
    public ImageData getDataMini();
    public void clearDataMini();
    public int getDMode();

    public int getSequenceNum();

    public int getChannelSize();

    /**
     * get a list of ImageData at different offset in z
     */
    public List<ImageDataAndOffset> getDatas(int x, int y, int sizeX, int sizeY, int sliceOffsetMin, int sliceOffsetMax);

    public Lock getLock();

    public boolean isNumValid();

    public List<MdaImage> getSrcImages();
    public void setSiblingImages(List<MdaImage> images);

    public List<MdaImage> getSiblingImages();

    public void clear(boolean delete);

    /**
     * Relies on getSiblingImages returning a non-null list.
     */
    public default int getSiblingImageNumber() {
        return getSiblingImages().size();
    }

    /**
     * An out-of-range position returns null instead of throwing. With two sources, positions 0 and
     * 1 are valid and position 2 gives null.
     */
    public default MdaImage getSrc(int srcPosition) {
        return srcPosition < 0 || srcPosition >= getSrcImagesSize() ? null : getSrcImages().get(srcPosition);
    }

    public default int getSrcImagesSize() {
        return getSrcImages().size();
    }

    public ImageLoaderSaverI getImageLoaderSaver();

    public void forEachSrcImage(Consumer<MdaImage> consumer);

    public boolean isTempImage();

    public void setName(String name);

    public String getName();

    /**
     * With the defaults, tags always count as complete and data counts as complete when
     * isDataValid is true, so only data validity decides.
     */
    public default boolean isImageCompleted() {
        return isDataCompleted() && isTagsCompleted();
    }

    public default boolean isTagsCompleted() {
        return true;
    };
    public default boolean isDataCompleted() {
        return isDataValid();
    };
    public boolean isDataValid();
    // return a progress between 0 and 1 for the data loading
    public default double dataProgress() { return isDataCompleted() ? 1 : 0; };

    /**
     * Uses channel 0 and z 0.
     */
    public default PositionObj getPositionObj() {
        return getPositionObj(0, 0);
    }

    public MdaImage clone();
    public ImageData getData(RoiData roi);
    public BasicStat getBasicStat(final List<RoiData> rois);
    public int[] getHistogram256(final List<RoiData> rois);
    public Iterable<Number> getDataIterable(final RoiData roi);
    public PositionObj getPositionObj(int c, int z);

    public int[] getHistogram(RoiData roi);
    public double getMax(List<RoiData> rois);
    public double getAverage(RoiData roi);
    /**
     * Delegates with a null ROI.
     */
    public default double getAverage() { return getAverage(null); }

    public void clearBasicStat();
    public void invalidBasicStat();

    public Collection<RectangleDouble> getBorders(int x, int y, int width, int height);

    /**
     * Computed in int; a 2048 x 2048 image gives 4194304.
     */
    public default int getPixelCount() {
        return getHeight() * getWidth();
    }

    public void setIndex(ImageIndex index);

    public boolean isDataCleared();

    public void setData(ImageData data);

    /**
     * Starts from the integer range limit (1 << bitDepth) - 1, so a bit depth of 12 gives 4095.
     * For GRAY32 or GRAY64 float tags it uses the image's measured maximum instead. A
     * JSONException is printed and the integer limit is kept.
     */
    public default double getMaxAllowedPixelValue() {
        double pixelMax = (1 << getBitDepth()) - 1;

        // check the tags because it can be a double array with 64 bit float
        try {
            final JSONObject tags = getTags();
            if (MMTags.isGRAY32Float(tags) || MMTags.isGRAY64Float(tags)) {
                pixelMax = this.getMax();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pixelMax;
    }

    /**
     * Integer images use 0, while float GRAY32 or GRAY64 images use the measured minimum. A tag
     * read failure is printed and keeps 0.
     */
    public default double getMinAllowedPixelValue() {
        double pixelMin = 0;

        // check the tags because it can be a double array with 64 bit float
        try {
            final JSONObject tags = getTags();
            if (MMTags.isGRAY32Float(tags) || MMTags.isGRAY64Float(tags)) {
                pixelMin = this.getMin();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pixelMin;
    }

    public void setMemoryClearDelayed(boolean memoryClearDelayed);

    public void invalidImageData();

    public void setSequenceNum(int sequenceNum);

    public void setSequenceNumOffset(int nb);

    public int getSequenceNumOffset();

    public void setStream(ImageStreamStep imageStreamStep);
    public ImageStreamStep getStream();
}
