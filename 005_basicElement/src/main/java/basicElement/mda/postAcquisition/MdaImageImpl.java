/*
 * Holds one image of a multi-dimensional acquisition: its pixel data (kept in memory or reloaded
 * through an ImageLoaderSaverI), its JSON metadata, its dimensions, and lazily computed
 * statistics. getData looks in three places in order: the data field, then a static cache of up to
 * 30 recently loaded images shared by all instances, then the loader, which is used only once the
 * image is marked saved. setData records dimensions from the new data, resets the histogram mode,
 * removes this image from the shared cache and flags the statistics as invalid. Min, max, average
 * and the 256-bin histogram are guarded by lockStat; invalidBasicStat only sets a flag, and the
 * next statistic read clears the stale values. Marking the image saved drops its in-memory tags,
 * and also its data unless memoryClearDelayed is set; both are then fetched again from the loader
 * when needed.
 */
package basicElement.mda.postAcquisition;

import basicElement.fxElement.chart.BasicStat;
import basicElement.imageTreatment.ImageModifier;
import basicElement.imageTreatment.ImageStatistic;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.ImageLoaderSaverI;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ImageDataAndOffset;
import basicElement.mda.postAcquisition.imageData.iterable.SimpleDataIterable;
import basicElement.mda.summary.xyDimension.PositionObj;
import basicElement.roi.RoiData;

import it.unimi.dsi.fastutil.doubles.DoubleIterable;
import it.unimi.dsi.fastutil.doubles.DoubleIterator;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

import javafx.scene.image.Image;

import org.json.JSONException;
import org.json.JSONObject;

import utils.IterableOfIterables;
import utils.RectangleDouble;
import utils.RectangleInt;

/**
 * It can load and save an image thanks to an object of type {@link ImageLoaderSaverI}.<br/>
 * If no {@link ImageLoaderSaverI} object is provided then all datas are stored in the memory.
 */
public class MdaImageImpl implements MdaImage {

    /**
     * The number of ImageData that can be keep in memory after they have been computed.<br/>
     */
    private static final int CACHED_IMAGE_NUMBER = 30;

    /**
     * map that contains the already computed ImageData of the least recently called.<br/>
     * key : The {@link MdaImage} objetcs (same that in cache list).<br/>
     * Value : The computed ImageData
     */
    private static final Map<MdaImageImpl, ImageData> mapCachedImage = new HashMap<>();

    /**
     * LinkedList that contains the {@link MdaImage} objects having their ImageData computed.<br/>
     * The least recently called is at the beginning of the list.
     */
    private static final LinkedList<MdaImageImpl> cachedImage = new LinkedList<>();

    /**
     * Remove a MdaImage from the cache
     * @param image
     */
    protected static void removeCachedImage(MdaImageImpl image) {
        // The map and the list are changed together under the one static lock, so they always hold
        // the same set of images.
        synchronized (cacheLock) {
            mapCachedImage.remove(image);
            cachedImage.remove(image);
        }
    }

    /**
     * get from the cache the MdaImage ImageData.<br/>
     * @param image the MdaImage to load
     * @return the image data as ImageData
     */
    protected static ImageData getCachedImage(MdaImageImpl image) {
        // A lookup does not move the image within cachedImage, so eviction follows the order of
        // addCachedImage calls, not the order of the most recent reads.
        synchronized (cacheLock) {
            return mapCachedImage.get(image);
        }
    }

    /**
     * To add an ImageData to the cache.<br/>
     * Clear the less recently called MdaImage if the CACHED_IMAGE_NUMBER is reached.
     * @param image MdaImage object to keep in cache for future call
     * @param buffImage the ImageData of image that has to be kept in cache
     */
    protected static void addCachedImage(MdaImageImpl image, ImageData buffImage) {
        synchronized (cacheLock) {
            // Only this method adds entries, so the list never grows past the limit: with 30
            // entries, a 31st addition first drops the earliest-added image from both the list and
            // the map.
            if (cachedImage.size() == CACHED_IMAGE_NUMBER) {
                mapCachedImage.remove(cachedImage.removeFirst());
            }
            mapCachedImage.put(image, buffImage);
            cachedImage.addLast(image);
        }
    }
    /**
     * Object qui contient les coordonnées de la MdaImage.<br/>
     * Permet de savoir où la MdaImage se trouve dans les différents axes de l'experience MDA.
     */
    protected ImageIndex imageIndex = new ImageIndex();
    /**
     * The number of this image ({@link MdaImageImpl#NO_NUM} when not set)
     */
    private int num = NO_NUM;

    /**
     * The offset of the image number.<br/>
     * Is necessary when a part of an MDA image has already been acquired.
     */
    private int sequenceNumOffset = 0;

    /**
     * The number of the MadImage (starts from 0)
     */
    private int sequenceNum = 0;

    /**
     * The default value for {@link MdaImageImpl#width}, {@link MdaImageImpl#height}, {@link MdaImageImpl#bitDepth}, {@link MdaImageImpl#pixelSize} when they are not initialized yet.
     */
    private static final int NOT_INITIALIZED = -1;
    /**
     * Width of the image.<br/>
     * Note that a sub-sampled image can be stored by an ImageData so that the ImageData size might be different from the width of the image.
     */
    protected int width = NOT_INITIALIZED;
    /**
     * Height of the image.<br/>
     * Note that a sub-sampled image can be stored by an ImageData so that the ImageData size might be different from the height of the image.
     */
    protected int height = NOT_INITIALIZED;

    /**
     * The pixel size of this image.<br/>
     * Can be 1 2 or 4 (byte, short or float)
     */
    protected int pixelSize = NOT_INITIALIZED;

    /**
     * The bit depth of this image.<br/>
     * Can be 8 10 12 14 16 or 32
     */
    protected int bitDepth = NOT_INITIALIZED;

    /**
     * The histogram with 256 bins of this image.<br/>
     * put to null when the statistics are cleared.
     */
    protected int[] histo256 = null;

    /**
     * The minimal value of the image (NaN when not computed yet)
     */
    protected double min = Double.NaN;

    /**
     * The maximal value of the image (NaN when not computed yet)
     */
    protected double max = Double.NaN;

    /**
     * Class that allows to load/save the associated data image.
     */
    private ImageLoaderSaverI imageLoaderSaver = null;
    /**
     * the ImageData image of this MdaImage (can be null if the image is saved).
     */
    protected ImageData data;


    /**
     * Metadata of the image.<br/>
     * Can be also saved if the ImageData is.
     */
    private JSONObject tags;
    /**
     * Metadata reloaded from the {@link ImageLoaderSaverI}, kept as long as memory allows.
     */
    private WeakReference<JSONObject> tagsWeakRef;

    /**
     * Name of the image; takes precedence over the name stored in the tags.
     */
    private String name;

    /**
     * If true then the mini image is saved.
     */
    protected boolean miniSaved = false;

    /**
     * the ImageData of the mini /small image as ImageData.
     */
    protected WeakReference<ImageData> miniDataRef;
    /**
     * Boolean to know when an image has been already saved so that an other save don't has to be done.
     */
    private boolean isSaved = false;
    /**
     * The part of the image that is cropped
     */
    private RectangleInt crop;

    /**
     * Mode de l'histogramme
     */
    private int dMode = -1;

    /**
     * XY stage position parsed from the tags; null when there are no tags or parsing failed, in
     * which case getPositionObj tries to parse again.
     */
    private PositionObj pos;

    /**
     * Objet SAL (Affine function + LUT)
     */
    private ScaleAndLut sal;

    /**
     * Lock for computation of {@link MdaImageImpl#histo256}, {@link MdaImageImpl#min}, {@link MdaImageImpl#max}, {@link MdaImageImpl#invalidStat}
     */
    protected final Object lockStat = new Object();

    /**
     * If the statistic (BasicStat, Histogram) has to be recomputed (set to true when the data changes)
     */
    private boolean invalidStat = false;


    /**
     * List of all MdaImage displayed with this one in the imageViewer
     */
    private List<MdaImage> siblingList;

    /**
     * Handed out by getLock for callers to coordinate on; no method of this class acquires it.
     */
    private final Lock lock = new ReentrantLock();

    /**
     * 2048 * 2048 = 4,194,304 pixels; getDataIterable moves down pyramid levels until the data to
     * iterate is under this count.
     */
    private static final int MAX_DATA_PIXEL_COUNT = 2048 * 2048;
    /**
     * Target length of the longer side of the thumbnail built by convertToMini.
     */
    public static final int MINIATURE_SIZE = 256;


    /**
     * isNumValid treats any num greater than this as set.
     */
    public static final int NO_NUM = -1;

    /**
     * Only carried from one instance to another by the copy constructor and clone.
     */
    private File fileMini;

    /**
     * When true, clearImageData keeps the data field, and getData stores data it reloads into the
     * field instead of only caching it.
     */
    protected boolean memoryClearDelayed;

    /**
     * Leaves every dimension at NOT_INITIALIZED and sal null, because setLut is not called here.
     */
    public MdaImageImpl() {
    }

    /**
     * Constructeur
     */
    public MdaImageImpl(int width, int height, int pixelSize, int bitDepth, ImageIndex imageIndex, ImageLoaderSaverI imageLoaderSaver) {
        // The loader is stored, but isSaved stays false, so getData will not read from it until
        // setSaved(true) is called.
        this.width = width;
        this.height = height;
        this.pixelSize = pixelSize;
        this.bitDepth = bitDepth;
        if (imageIndex != null) {
            this.imageIndex = imageIndex;
        }
        this.imageLoaderSaver = imageLoaderSaver;
        setLut(new ScaleAndLut());
    }
    /**
     * Constructeur
     */
    public MdaImageImpl(TaggedImage taggedImage, ImageIndex index, ImageLoaderSaverI imageLoaderSaver) throws JSONException {
        // The data and dimensions come from the tagged image first; the loader is attached
        // afterwards with isSaved still false. The TaggedImage constructors do not set a
        // ScaleAndLut, so getLut returns null for these instances.
        this(taggedImage, index);
        this.imageLoaderSaver = imageLoaderSaver;
    }

    /**
     * Constructeur
     */
    public MdaImageImpl(TaggedImage taggedImage) throws JSONException {
        // Dimensions and metadata are both taken from the tagged image, through setTaggedImage.
        setTaggedImage(taggedImage);
    }

    /**
     * Constructeur
     */
    public MdaImageImpl(TaggedImage taggedImage, ImageIndex index) throws JSONException {
        // A null index keeps the default empty ImageIndex.
        setTaggedImage(taggedImage);
        if (index != null) {
            imageIndex = index;
        }
    }

    @Override
    public void setTaggedImage(TaggedImage taggedImage) throws JSONException {
        // setData stores the full dimensions and may rewrite tags, but getTags still returns the
        // previous metadata at this point (null for a new instance). The new metadata is therefore
        // not rewritten, and the lines below then set the dimensions from the data itself.
        setData(ImageData.createImageData(taggedImage));
        width = data.getWidth();
        height = data.getHeight();
        pixelSize = data.getPixelSize();
        bitDepth = data.getBitDepth();
        // recomputeDimensions is off here, so Width or Height keys in the metadata cannot
        // overwrite the dimensions just taken from the data.
        setTags(taggedImage.metadata, false);
    }

    /**
     * Constructeur
     */
    public MdaImageImpl(ImageLoaderSaverI imageLoaderSaver, int width, int height, int bitDepth, int pixelSize, ImageIndex index) {
        // Width and height are kept only when a loader is given; the image then counts as already
        // saved, so the first getData call reads from the loader. With a null loader, width and
        // height stay NOT_INITIALIZED and the getters fall back to the tags.
        this(index);
        this.bitDepth = bitDepth;
        this.pixelSize = pixelSize;
        if (imageLoaderSaver != null) {
            this.width = width;
            this.height = height;
            isSaved = true;
            this.imageLoaderSaver = imageLoaderSaver;
        }
        setLut(new ScaleAndLut());
    }


    /**
     * Constructeur
     */
    public MdaImageImpl(ImageIndex imageIndex) {
        // A null index keeps the default empty ImageIndex.
        if (imageIndex != null) {
            this.imageIndex = imageIndex;
        }
    }

    /**
     * Constructeur
     */
    public MdaImageImpl(ImageData imageData) {
        // Dimensions are derived from the data by setData; sal is left null.
        setData(imageData);
    }

    @Override
    public final void setImageDimension(int width, int height, int pixelSize, int bitDepth) {
        // Unlike setData, this updates no tags and does not invalidate the cache or the
        // statistics.
        this.width = width;
        this.height = height;
        this.pixelSize = pixelSize;
        this.bitDepth = bitDepth;
    }

    @Override
    public ImageIndex getImageIndex() {
        return imageIndex;
    }

    @Override
    public int getNum() {
        return num;
    }

    @Override
    public int getNumWithOffset() {
        // For example, num 5 with an offset of 100 gives 105.
        return getNum() + sequenceNumOffset;
    }

    @Override
    public boolean isNumValid() {
        // Any value of 0 or more counts as valid.
        return num > NO_NUM;
    }

    @Override
    public void setSequenceNumOffset(int numOffset) {
        sequenceNumOffset = numOffset;
    }

    @Override
    public int getSequenceNumOffset() {
        return sequenceNumOffset;
    }

    @Override
    public int getSequenceNum() {
        return sequenceNum;
    }

    @Override
    public void setSequenceNum(int sequenceNum) {
        this.sequenceNum = sequenceNum;
    }

    @Override
    public int getWidth() {
        // A dimension still at -1 triggers a reread of all four dimensions from the tags; if there
        // are no tags the value stays -1.
        if (width == NOT_INITIALIZED) {
            recomputeDimensions();
        }
        return width;
    }

    @Override
    public int getHeight() {
        if (height == NOT_INITIALIZED) {
            recomputeDimensions();
        }
        return height;
    }

    @Override
    public int getBitDepth() {
        if (bitDepth == NOT_INITIALIZED) {
            recomputeDimensions();
        }
        return bitDepth;
    }

    @Override
    public int getPixelSize() {
        if (pixelSize == NOT_INITIALIZED) {
            recomputeDimensions();
        }
        return pixelSize;
    }



    @Override
    public ImageData getData() {
        ImageData res = null;
        // Synchronizing on this image prevents two threads from loading the same image at once;
        // the shared cache has its own lock.
        synchronized (this) {
            // The data field, the shared cache and the loader are checked in that order; the
            // loader is used only when the image is marked saved.
            if (data == null) {
                ImageData cachedImageData = getCachedImage(this);
                if (cachedImageData != null)
                    return cachedImageData;
                if (isSaved && imageLoaderSaver != null) {
                    res = imageLoaderSaver.loadData(this);
                }

                if (memoryClearDelayed) {
                    setData(res);
                }
                // A failed or skipped load, giving null, is not cached, so the next call tries the
                // loader again.
                if (res != null) {
                    addCachedImage(this, res);
                }
                return res;
            } else {
                return data;
            }
        }
    }

    @Override
    public ImageData getData(RoiData roi) {
        synchronized (this) {
            // Partial loading exists only on the loader path; in-memory data, or a request without
            // an ROI, returns the whole image.
            if (data != null || roi == null) {
                return getData();
            } else {
                    // The crop starts at the truncated ROI minimum and is clamped to the image.
                    // For example, minX 10.7 and maxX 20.2 on a 512-wide image give x 10 and width
                    // min(502, ceil(10.5)) = 11.
                    int realXCrop = (int) roi.getMinX();
                    int realYCrop = (int) roi.getMinY();
                    int realWidthCrop = Math.min(getWidth() - realXCrop, (int) Math.ceil(roi.getMaxX() - roi.getMinX() + 1));
                    int realHeightCrop = Math.min(getHeight() - realYCrop, (int) Math.ceil(roi.getMaxY() - roi.getMinY() + 1));
                    // An ROI covering the whole image goes through getData, so it can be served by
                    // the cache.
                    if (realXCrop == 0 && realYCrop == 0 && realWidthCrop == getWidth() && realHeightCrop == getHeight()) {
                        return getData();
                    }
                    if (imageLoaderSaver != null) {
                        // Cropped loads are neither cached nor stored in the data field.
                        return imageLoaderSaver.loadData(this, realXCrop, realYCrop, realWidthCrop, realHeightCrop);
                    } else {
                        return getData();
                    }
            }
        }
    }

    @Override
    public final Iterable<Number> getDataIterable() {
        return getDataIterable(null);
    }

    @Override
    public Iterable<Number> getDataIterable(RoiData roi) {
        ImageData dataLocal = getData(roi);
        if (dataLocal == null) {
            return Collections.emptyList();
        } else {
            // Use a lower pyramid level while the data to iterate is too large
            if (roi == null) {
                // The long cast keeps width * height from overflowing int on very large images;
                // the loop stops at the first level under the pixel limit or when no lower level
                // exists.
                while (dataLocal.getPyramidalImageData() != null && ((long) dataLocal.getWidth() * dataLocal.getHeight() > MAX_DATA_PIXEL_COUNT)) {
                    dataLocal = dataLocal.getPyramidalImageData();
                }
            } else {
                // The ROI pixel count, multiplied once by the ratio of the level's getFullWidth to
                // the image width, is compared with the limit. For example, a 3000 x 3000 ROI
                // gives 9,000,000; at a ratio of 0.5 that is 4,500,000, still above 4,194,304, so
                // the loop moves on to the next level.
                double roiPixelCount = (roi.getMaxX() - roi.getMinX() + 1) * (roi.getMaxY() - roi.getMinY() + 1);
                while (dataLocal.getPyramidalImageData() != null && (roiPixelCount * dataLocal.getFullWidth() / getWidth() > MAX_DATA_PIXEL_COUNT)) {
                    dataLocal = dataLocal.getPyramidalImageData();
                }
                double factor = ((double) dataLocal.getFullWidth()) / getWidth();
                // The ROI is cloned before scaling, so the caller's ROI keeps full-resolution
                // coordinates; the copy is scaled by the same factor on both axes.
                roi = roi.clone();
                roi.scale(factor, factor);
            }
            return new SimpleDataIterable(roi).getDataIterable(dataLocal);
        }
    }

    /**
     * Unlike getDataIterable, the double iterables do not move down pyramid levels, so they always
     * walk the data as returned by getData.
     */
    public final DoubleIterable getDataDoubleIterable() {
        return getDataDoubleIterable(null);
    }

    public DoubleIterable getDataDoubleIterable(RoiData roi) {
        return new SimpleDataIterable(roi).getDataDoubleIterable(getData(roi));
    }

    /**
     * fonction to compute a mini ImageData from the given ImageData
     *
     * @return the mini ImageData as an ImageData
     */
    private static ImageData convertToMini(ImageData imageData) {

        // A side shorter than 256 returns the input object itself. Otherwise the longer side
        // becomes 256 and the ratio is kept: 1024 x 512 gives 256 x 128, and 512 x 1024 gives 128
        // x 256.
        if (imageData == null)
            return null;
        int newWidth = MINIATURE_SIZE;
        int newHeight = MINIATURE_SIZE;
        if (imageData.getWidth() >= MINIATURE_SIZE && imageData.getHeight() >= MINIATURE_SIZE) {
            double ratio = imageData.getWidth() / ((double) imageData.getHeight());
            if (ratio > 1) {
                newHeight = (int) (newWidth / ratio);
            } else if (ratio < 1) {
                newWidth = (int) (newHeight * ratio);
            }
            return imageData.createMini(newWidth, newHeight);
        } else {
            return imageData;
        }
    }

    @Override
    public Image getFxMini() {
        // Rendered with this image's own ScaleAndLut.
        ImageData dataMini = getDataMini();
        if (dataMini != null)
            return dataMini.getFXImage(getLut());
        else
            return null;
    }

    /**
     * Average pixel Value.<br/>
     * Initialize to Double.NaN that means that it is no calculated yet.<br/>
     * See {@link Double#isNaN(double)} to check it.<br/>
     * Need recalculation when a data is added or removed.
     */
    private double average = Double.NaN;
    /**
     * Updated from the channel count of each non-null ImageData passed to setData.
     */
    private int channelSize = 1;
    /**
     * Its name is shown by toString; a hard clear drops it.
     */
    private ImageStreamStep stream;
    /**
     * When null, getStorageImageIndex falls back to imageIndex.
     */
    private ImageIndex storageImageIndex;

    @Override
    public synchronized ImageData getDataMini() {

        // The thumbnail is held only weakly, so the garbage collector can free it; rebuilding it
        // calls getData, which may load the full image from the loader.
        ImageData miniData = miniDataRef == null ? null : miniDataRef.get();
        if (miniData == null) {
            miniData = convertToMini(getData());
        }
        if (miniData != null) {
            // The weak reference is created again on every call, even when the existing thumbnail
            // is reused.
            miniDataRef = new WeakReference<>(miniData);
        }
        return miniData;
    }

    @Override
    public synchronized void clearDataMini() {
        miniDataRef = null;
    }

    @Override
    public void clear(boolean hardClear) {
        // The cache entry is dropped first. A hard clear resets the statistics under lockStat
        // before this image's monitor is taken, so the two locks are never held together here.
        removeCachedImage(this);
        if (hardClear) {
            clearBasicStat();
        }
        synchronized (this) {
            // setData(null) also flags the statistics, so a soft clear still makes them recompute
            // on the next read. Cleared tags can be reloaded later through getTags as long as the
            // loader is kept.
            setData(null);
            clearTags();
            miniSaved = false;
            if (hardClear) {
                // After a hard clear the loader is gone, so isDataValid stays false until new data
                // is set.
                if (imageLoaderSaver != null) {
                    imageLoaderSaver.clear();
                    this.imageLoaderSaver = null;
                }
                stream = null;
            }
            miniDataRef = null;
        }
    }




    @Override
    public int[] getHistogram256(List<RoiData> rois) {
        // Each value is shifted right by bitDepth - 8; for example, the 12-bit value 4095 >> 4
        // lands in bin 255. Every ROI is counted in turn into the same 256 bins.
        int adjust = getBitDepth() - 8;
        int[] histogram = new int[256];
        for (RoiData roi : rois) {
            Iterable<Number> dataIte = getDataIterable(roi);
            for (Number value : dataIte) {
                histogram[value.intValue() >> adjust]++;
            }
        }
        return histogram;
    }

    @Override
    public int[] getHistogram256() {
        // The histogram is cached in histo256 and reused until the statistics are invalidated or
        // cleared; computeHistogram with adjust bitDepth - 8 returns 256 bins.
        synchronized (lockStat) {
            checkStatValid();
            if (histo256 == null) {
                int adjust = bitDepth - 8;
                histo256 = computeHistogram(adjust, getDataDoubleIterable());
            }
            return histo256;
        }
    }

    @Override
    public int[] getHistogram() {
        // Full-resolution histogram with one bin per code value (65,536 for 16-bit data); it is
        // not cached.
        return computeHistogram(0, getDataDoubleIterable());
    }

    public int[] getHistogram(List<RoiData> rois) {
        if (rois == null || rois.isEmpty()) {
            return getHistogram();
        }
        // Values are used directly as bin indices, one bin per code value.
        int[] histogram = new int[1 << getBitDepth()];
        for (RoiData roi : rois) {
            Iterable<Number> datas = getDataIterable(roi);
            for (Number value : datas) {
                histogram[value.intValue()]++;
            }
        }
        return histogram;
    }

    @Override
    public int[] getHistogram(RoiData roi) {
        if (roi == null) {
            return getHistogram();
        }
        DoubleIterable datas = getDataDoubleIterable(roi);
        int[] histogram = new int[1 << getBitDepth()];
        for (DoubleIterator ite = datas.iterator(); ite.hasNext(); ) {
            // The double is truncated toward zero before it is used as a bin index.
            int val = (int) ite.nextDouble();
            histogram[val]++;
        }
        return histogram;
    }



    protected static class MinMax {
        int min;
        int max;

        public MinMax(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }

    protected void computeMinMax(Iterable<Number> dataIterable, boolean saveRes) {
        double curMin = Double.MAX_VALUE;
        double curMax = -Double.MAX_VALUE;
        // Non-finite values (NaN or infinite) are skipped; if none are finite, curMin stays above
        // curMax and the range falls back to 0 to 1.
        for (Number value : dataIterable) {
            double doubleValue = value.doubleValue();
            if (Double.isFinite(doubleValue)) {
                curMin = Math.min(curMin, doubleValue);
                curMax = Math.max(curMax, doubleValue);
            }
        }
        if (curMin > curMax) {
            curMin = 0;
            curMax = 1;
        }
        if (saveRes) {
            min = curMin;
            max = curMax;
        }
    }


    protected void computeMinMax(DoubleIterable dataIterable, boolean saveRes) {
        double curMin = Double.MAX_VALUE;
        double curMax = - Double.MAX_VALUE;
        // Same rule as the Number version: only finite values count, and an all-NaN or empty input
        // gives 0 to 1.
        for (DoubleIterator ite = dataIterable.iterator(); ite.hasNext();) {
            double doubleValue = ite.nextDouble();
            if (Double.isFinite(doubleValue)) {
                curMin = Math.min(curMin, doubleValue);
                curMax = Math.max(curMax, doubleValue);
            }
        }
        if (curMin > curMax) {
            curMin = 0;
            curMax = 1;
        }
        if (saveRes) {
            min = curMin;
            max = curMax;
        }
    }

    public double getMin(List<RoiData> rois) {
        if (rois == null || rois.isEmpty()) {
            return getMin();
        }
        // res starts at the finite Double.MAX_VALUE, so every non-finite value is skipped and ROIs
        // with no pixels return Double.MAX_VALUE.
        double res = Double.MAX_VALUE;
        for (RoiData roi : rois) {
            Iterable<Number> datas = getDataIterable(roi);
            for (Number value : datas) {
                if (Double.isFinite(res)) {
                    if (Double.isFinite(value.doubleValue())) {
                        res = Math.min(value.doubleValue(), res);
                    }
                } else {
                    res = value.doubleValue();
                }
            }
        }
        return res;
    }

    @Override
    public double getMax(List<RoiData> rois) {
        if (rois == null || rois.isEmpty()) {
            return getMax();
        }
        // res starts at NaN, so the first value is taken as it is; while res stays NaN or
        // infinite, each following value replaces it. ROIs with no pixels return NaN.
        double res = Double.NaN;
        for (RoiData roi : rois) {
            Iterable<Number> datas = getDataIterable(roi);
            for (Number value : datas) {
                if (Double.isFinite(res)) {
                    if (Double.isFinite(value.doubleValue())) {
                        res = Math.max(value.doubleValue(), res);
                    }
                } else {
                    res = value.doubleValue();
                }
            }
        }
        return res;
    }


    @Override
    public double getMin() {
        // NaN marks a value not yet computed; min and max are computed together, and computeMinMax
        // never stores NaN, so a computed value stays cached until the statistics are cleared.
        synchronized (lockStat) {
            checkStatValid();
            if (Double.isNaN(min)) {
                computeMinMax(getDataDoubleIterable(), true);
            }
            return min;
        }
    }

    @Override
    public double getMax() {
        // Shares the single pass with getMin, so whichever is called first also fills in the
        // other.
        synchronized (lockStat) {
            checkStatValid();
            if (Double.isNaN(max)) {
                computeMinMax(getDataDoubleIterable(), true);
            }

            return max;
        }
    }


    private int[] computeHistogram(int adjust, DoubleIterable dataIterable) {
        // The bin count is 1 << (bitDepth - adjust); for 12-bit data with adjust 4 that is 256,
        // and 4095 >> 4 = 255 fits in the last bin.
        int[] res = new int[1 << (getBitDepth() - adjust)];


        // For floating-point data (4-byte pixels, 32-bit depth) no values are counted, so every
        // bin stays zero.
        if (!isFloatingData()) {
            for (DoubleIterator ite = dataIterable.iterator(); ite.hasNext(); ) {
                int val = ((int) ite.nextDouble()) >> adjust;
                // Values outside the bin range, including negatives, are dropped rather than
                // counted.
                if (val >= 0 && val < res.length) {
                    res[val]++;
                }
            }
        }

        return res;
    }

    private boolean isFloatingData() {
        return getPixelSize() == 4 && getBitDepth() == 32;
    }

    @Override
    public Image getAutoScaledFx() {
        ScaleAndLut scaledSal;
        try {
            // The min and max are normalized by the largest code value; for 12-bit data with min
            // 100 and max 3000 the bounds are 100/4095 and 3000/4095. Any exception falls back to
            // a default ScaleAndLut.
            scaledSal = new ScaleAndLut(getMin() / ((1 << getBitDepth()) - 1), getMax() / ((1 << getBitDepth()) - 1), ScaleAndLut.defaultLUT);
        } catch (Exception e) {
            scaledSal = new ScaleAndLut();
        }
        return getData().getFXImage(scaledSal);
    }

    @Override
    public JSONObject getTags() {
        // Both fields are read into locals once, so a concurrent clearTags cannot null them
        // between the check and the return. The strong tags come first, then the weakly held
        // reloaded copy.
        JSONObject tagsLoc = tags;
        JSONObject tagsWeakRefVal = tagsWeakRef == null ? null : tagsWeakRef.get();

        if (tagsLoc != null) {
            return tagsLoc;
        } else if (tagsWeakRefVal != null) {
            return tagsWeakRefVal;
        } else if (imageLoaderSaver != null) {
            JSONObject reloadedTags = imageLoaderSaver.getTags(this);
            // Reloaded tags are held only weakly, so the loader is asked again once the garbage
            // collector has freed them.
            tagsWeakRef = new WeakReference<>(reloadedTags);

            return reloadedTags;
        } else {
            return null;
        }
    }

    @Override
    public void setTags(JSONObject tags) {
        setTags(tags, true);
    }

    private void setTags(JSONObject tags, boolean recomputeDimensions) {
        this.tags = tags;
        if (tags != null) {
            try {
                // The position is parsed as soon as the tags are set; a parse failure leaves pos
                // null, so getPositionObj tries again later.
                pos = MMTags.getXyPosition(tags);
            } catch (JSONException e) {
                e.printStackTrace();
                pos = null;
            }
            if (recomputeDimensions) {
                // Overwrites all four dimensions from the tags, so any key that is missing resets
                // its dimension to -1.
                recomputeDimensions();
            }
        } else {
            pos = null;
        }
    }

    public void recomputeDimensions() {
        try {
            // Goes through getTags, so it may read the metadata from the loader. An exception
            // leaves the dimensions partly updated.
            JSONObject tagsLoc = getTags();
            if (tagsLoc != null) {
                width = tagsLoc.optInt("Width", NOT_INITIALIZED);
                height = tagsLoc.optInt("Height", NOT_INITIALIZED);
                bitDepth = tagsLoc.optInt("BitDepth", NOT_INITIALIZED);
                pixelSize = MMTags.parsePixelType(tagsLoc.optString("PixelType", ""));
            } else {
                width = NOT_INITIALIZED;
                height = NOT_INITIALIZED;
                bitDepth = NOT_INITIALIZED;
                pixelSize = NOT_INITIALIZED;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void clearTags() {
        synchronized (this) {
            tags = null;
        }
    }

    public void clearImageData() {
        synchronized (this) {
            // Has no effect while memory clearing is delayed; otherwise setData(null) also drops
            // the cache entry and flags the statistics.
            if (!memoryClearDelayed) {
                setData(null);
            }
        }
    }

    @Override
    public void setMemoryClearDelayed(boolean b) {
        synchronized (this) {
            memoryClearDelayed = b;
            // Turning the delay off on a saved image releases its in-memory data straight away.
            if (isSaved && !b) {
                clearImageData();
            }
        }
    }

    @Override
    public synchronized int getDMode() {
        // The mode is the index of the fullest bin in the full histogram. The strict > keeps the
        // lowest index on ties; if every bin is zero, dMode stays -1 and is computed again on the
        // next call. setData resets it.
        if (dMode == -1) {
            int[] histogram = getHistogram();
            int curMaxCount = 0;
            for (int i = 0; i < histogram.length; i++) {
                if (histogram[i] > curMaxCount) {
                    curMaxCount = histogram[i];
                    dMode = i;
                }
            }
        }
        return dMode;
    }



    @Override
    public ImageLoaderSaverI getImageLoaderSaver() {
        return imageLoaderSaver;
    }

    @Override
    public void setImageLoaderSaver(ImageLoaderSaverI imageLoaderSaver) {
        // A different loader marks the image unsaved without clearing its data; passing the
        // current loader changes nothing.
        if (this.imageLoaderSaver != imageLoaderSaver) {
            this.imageLoaderSaver = imageLoaderSaver;
            setSaved(false);
        }
    }


    @Override
    public TaggedImage getTaggedImage() {
        ImageData datas = getData();
        // Returns null when no data is in memory, in the cache or obtainable from the loader.
        if (datas == null || datas.getData() == null) {
            return null;
        }
        return new TaggedImage(datas.getData(), getTags());
    }

    public TaggedImage getTaggedImage(ImageModifier modifier) throws JSONException {
        ImageData bufferedImage = getData();
        ImageData compute = modifier.compute(bufferedImage);
        // The tags are copied through their JSON text, so changing the width and height here
        // leaves this image's metadata untouched.
        JSONObject newTags = new JSONObject(getTags().toString());

        MMTags.setWidth(newTags, (int) modifier.getWidth());
        MMTags.setHeight(newTags, (int) modifier.getHeight());

        return new TaggedImage(compute.getData(), newTags);
    }

    /**
     * An image can be made of an operation between many images this method return the list of the image objects that have been used to create it.<br/>
     * If an image is only the result of a Mda then the list is actually empty.<br/>
     *
     * @return the list of {@link MdaImage} objects that have been used to create this MdaImage.
     */
    @Override
    public List<MdaImage> getSrcImages() {
        return Collections.emptyList();
    }

    @Override
    public List<MdaImage> getSiblingImages() {
        // With no siblings set, the image is treated as its only sibling.
        return siblingList == null ? Collections.singletonList(this) : siblingList;
    }

    @Override
    public void setSiblingImages(List<MdaImage> siblings) {
        // The stored list always contains this image: if the given list lacks it, a new list
        // starts with this image followed by the siblings; otherwise the caller's list is kept as
        // it is, not copied.
        if (!siblings.contains(this)) {
            siblingList = new ArrayList<>();
            siblingList.add(this);
            siblingList.addAll(siblings);
        } else {
            siblingList = siblings;
        }
    }

    @Override
    public void setIndex(ImageIndex index) {
        this.imageIndex = index;
        try {
            // Only the strongly held tags are passed to completeJson; a weakly held reloaded copy
            // is not updated.
            JSONObject tagsLoc = tags;
            if (tagsLoc != null)
                this.imageIndex.completeJson(tagsLoc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setStorageIndex(ImageIndex index) {
        storageImageIndex = index;
    }

    @Override
    public ImageIndex getStorageImageIndex() {
        return storageImageIndex == null ? getImageIndex() : storageImageIndex;
    }

    /**
     * Constructeur par copie
     */
    public MdaImageImpl(MdaImageImpl img) {
        // The loader, sal, data object and crop are shared with the source. setData runs before
        // the tags are copied, so getTags may read this image's tags from the shared loader at
        // that point.
        this(img.getImageIndex());
        bitDepth = img.bitDepth;
        pixelSize = img.pixelSize;
        width = img.width;
        height = img.height;
        isSaved = img.isSaved;
        imageLoaderSaver = img.imageLoaderSaver;
        this.sal = img.sal;
        this.num = img.num;
        this.sequenceNum = img.sequenceNum;
        setData(img.data);
        this.fileMini = img.fileMini;
        JSONObject locTags = img.getTags();
        if (locTags != null) {
            try {
                // The tags are deep-copied through their JSON text; setTags then rereads the
                // dimensions from the copy, replacing the values copied above, and a missing key
                // becomes -1.
                setTags(new JSONObject(locTags.toString(0)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.miniSaved = img.miniSaved;
        this.isSaved = img.isSaved;
        this.crop = img.crop;
    }

    @Override
    public MdaImage clone() {
        MdaImageImpl res = new MdaImageImpl(imageLoaderSaver, getWidth(), getHeight(), getBitDepth(), getPixelSize(), this.imageIndex);
        res.num = num;
        res.sequenceNum = sequenceNum;
        res.setData(this.data);
        res.fileMini = fileMini;
        JSONObject locTags = getTags();
        if (locTags != null) {
            try {
                res.setTags(new JSONObject(locTags.toString(0)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (imageIndex != null) {
            // The index is cloned, so changing the copy's coordinates does not affect this image.
            res.imageIndex = imageIndex.clone();
        }
        res.miniSaved = this.miniSaved;
        res.isSaved = this.isSaved;
        res.crop = crop;
        return res;
    }

    @Override
    public void setNum(int num) {
        this.num = num;
    }

    /**
     * Computes the BasicStat of the whole image and keeps its min, max, average and 256 bins histogram.
     */
    @Override
    public final BasicStat getBasicStat() {

        // Always recomputes over the full data, then stores min, max, average and the 256-bin
        // histogram so that the individual getters reuse them.
        synchronized (lockStat) {
            checkStatValid();
            BasicStat basicStat = computeStat(getDataDoubleIterable());
            this.min = basicStat.getMin();
            this.max = basicStat.getMax();
            this.average = basicStat.getAverage();
            this.histo256 = basicStat.getHistogram256();
            return basicStat;
        }
    }


    @Override
    public BasicStat getBasicStat(List<RoiData> rois) {
        if (rois == null || rois.isEmpty()) {
            return getBasicStat();
        }
        getDataIterable(null);
        // One iterable per ROI, chained by IterableOfIterables; pixels in overlapping ROIs are
        // included once for each ROI, and the result is not stored.
        List<Iterable<Number>> values = new ArrayList<>();
        for (RoiData roi : rois) {
            values.add(getDataIterable(roi));
        }
        return computeStat(new IterableOfIterables(values));
    }

    @Override
    public void clearBasicStat() {
        synchronized (lockStat) {
            histo256 = null;
            min = Double.NaN;
            max = Double.NaN;
            average = Double.NaN;
        }
    }

    private void checkStatValid() {
        // invalidBasicStat sets the flag without taking lockStat; the stale values are cleared
        // here, under the lock, on the next read of a statistic.
        if (invalidStat) {
            clearBasicStat();
            invalidStat = false;
        }
    }

    @Override
    public void invalidBasicStat() {
        invalidStat = true;
    }


    protected BasicStat computeStat(Iterable<Number> imageData) {
        return ImageStatistic.imageStat(this, imageData);
    }

    protected BasicStat computeStat(DoubleIterable imageData) {
        return ImageStatistic.imageStat(this, imageData);
    }


    @Override
    public ScaleAndLut getLut() {
        // Null for instances made through constructors that never call setLut.
        return sal;
    }

    @Override
    public final void setLut(ScaleAndLut sal) {
        this.sal = sal;

    }


    @Override
    public String toString() {
        // For example, num 3 with offset 100 and sequence number 0 gives the class name, the
        // index, then "[3,103,0] " and the stream name if there is a stream.
        return getClass().getSimpleName() + getImageIndex() + "[" + getNum() + "," + getNumWithOffset() + "," + getSequenceNum() + "] " + (stream == null ? "" : stream.getName());
    }



    @Override
    public void save(Collection<RoiData> rois) {
        // Skipped when there is no loader or the image is already marked saved.
        if (imageLoaderSaver != null && !isSaved) {
            imageLoaderSaver.saveImage(this, rois);
        }
    }

    @Override
    public boolean isDataCleared() {
        return data == null;
    }



    @Override
    public double getAverage(RoiData roi) {
        // The whole-image average is cached and uses the Number iterable, which may move to a
        // lower pyramid level for large images, whereas getMin and getMax read the full data.
        if (roi == null) {
            synchronized (lockStat) {
                checkStatValid();
                if (Double.isNaN(average)) {
                    average = ImageStatistic.imageMean(getDataIterable());
                }
                return average;
            }
        } else {
            // ROI averages are computed on every call and never cached.
            return ImageStatistic.imageMean(getDataIterable(roi));
        }
    }


    @Override
    public void setSaved(boolean b) {
        setSaved(b, true);
    }

    protected final void setSaved(boolean b, boolean clear) {
        synchronized (this) {
            isSaved = b;
            // Marking the image saved releases its data (unless clearing is delayed) and its tags,
            // to be reloaded through the loader; passing clear = false only sets the flag.
            if (isSaved && clear) {
                clearImageData();
                clearTags();
            }
        }
    }

    @Override
    public boolean isSaved() {
        return isSaved;
    }

    @Override
    public void forEachSrcImage(Consumer<MdaImage> consumer) {
        consumer.accept(this);
    }

    public synchronized boolean isMemoryClearDelayed() {
        return memoryClearDelayed;
    }

    @Override
    public void setData(ImageData imageData) {
        // Dimensions, and the tags if present, are updated before the data is stored; null data
        // leaves the dimensions unchanged. The mode is reset, and invalidImageData drops the cache
        // entry and flags the statistics.
        updateImageTypeFromData(imageData);
        this.data = imageData;
        dMode = -1;
        invalidImageData();
    }

    @Override
    public void invalidImageData() {
        removeCachedImage(this);
        invalidBasicStat();
    }

    protected void updateImageTypeFromData(ImageData imageData) {
        if (imageData != null) {
            this.bitDepth = imageData.getBitDepth();
            // The full dimensions are used because an ImageData may hold a sub-sampled version of
            // the image.
            this.height = imageData.getFullHeight();
            this.width = imageData.getFullWidth();
            this.pixelSize = imageData.getPixelSize();
            this.channelSize = imageData.getChannelNumber();
            // The dimensions and pixel type in the metadata are kept in line with the new data.
            JSONObject tagsLoc = getTags();
            if (tagsLoc != null) {
                try {
                    MMTags.setWidth(tagsLoc, width);
                    MMTags.setHeight(tagsLoc, height);
                    MMTags.setPixelType(tagsLoc, pixelSize, bitDepth);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public List<ImageDataAndOffset> getDatas(int x, int y, int width, int height, int displayerWidth, int displayerHeight) {
        boolean test = true;
        // Any region other than the whole image is cropped, then shrunk to the viewer size when it
        // has more pixels than the viewer. For example, a 2048 x 2048 region in a 1024 x 768
        // viewer becomes a 1024 x 768 thumbnail, reported at the region's own offset and size.
        if (test && (x != 0 || y != 0 || width != getWidth() || height != getHeight())) {

            ImageData dataLoc = getData();
            dataLoc = dataLoc.createCrop(x, y, width, height);
            if (width * height > 1 * displayerWidth * displayerHeight) {
                dataLoc = dataLoc.createMini(displayerWidth, displayerHeight);
            }

            return Arrays.asList(new ImageDataAndOffset(x, y, width, height, dataLoc));
        }

        // The whole image is returned at offset 0,0, shrunk the same way when it is larger than
        // the viewer.
        ImageData dataLoc = getData();
        if (width * height > 1 * displayerWidth * displayerHeight) {
            dataLoc = dataLoc.createMini(displayerWidth, displayerHeight);
        }

        return Arrays.asList(new ImageDataAndOffset(0, 0, getWidth(), getHeight(), dataLoc));

    }

    @Override
    public PositionObj getPositionObj(int x, int y) {
        // The position is parsed from the tags on first use, which may reload them through the
        // loader; a failure leaves it null.
        if (pos == null) {
            try {
                pos = MMTags.getXyPosition(getTags());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pos;
    }

    @Override
    public Collection<RectangleDouble> getBorders(int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        // Always one rectangle covering the whole image, whatever the viewport.
        return Arrays.asList(new RectangleDouble(0, 0, getWidth(), getHeight()));
    }

    @Override
    public int getChannelSize() {
        return channelSize;
    }

    public void setChannelSize(int channelSize) {
        this.channelSize = channelSize;
    }

    @Override
    public boolean isDataValid() {
        // Data counts as valid when it is in memory, or when the image is saved and a loader can
        // reload it.
        return data != null || (isSaved && imageLoaderSaver != null);
    }

    @Override
    public boolean isTempImage() {
        return false;
    }

    @Override
    public ImageStreamStep getStream() {
        return stream;
    }

    @Override
    public void setStream(ImageStreamStep stream) {
        this.stream = stream;
    }

    @Override
    public String getName() {
        // An explicitly set name comes first, then the tags' "Name" value, then "Image".
        if (name != null) {
            return name;
        } else {
            JSONObject tagLoc = getTags();
            if (tagLoc != null) {
                return tagLoc.optString("Name", DEFAULT_IMAGE_NAME);
            } else {
                return DEFAULT_IMAGE_NAME;
            }
        }
    }
    private static final String DEFAULT_IMAGE_NAME = "Image";
    @Override
    public void setName(String name) {
        this.name = name;
        try {
            JSONObject tagLoc = getTags();
            if (tagLoc != null) {
                // When the tags are a weakly held reloaded copy, the name is written only into
                // that copy.
                tagLoc.put(IMAGE_NAME_KEY, name);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static final String IMAGE_NAME_KEY = "Name";

    @Override
    public Lock getLock() {
        return lock;
    }


    /**
     * Guards mapCachedImage and cachedImage together; it is shared by all instances because the
     * cache is static.
     */
    private static final Object cacheLock = new Object();
}
