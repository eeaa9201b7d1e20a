/*
 * Base for images whose data is derived from an array of source images. setSrc keeps a count of
 * filled slots, which isDataValid compares with the array length, and each change invalidates the
 * mini data and statistics. getData looks, in order, at the strong data field, a weak reference to
 * the last data, the shared image cache, saved data loaded through the loader/saver, and finally
 * computeImageData from the subclass. With useOnlyWeakRef set, setData keeps only the weak
 * reference, so the data can be collected and rebuilt later. Methods that lock both monitors take
 * this first and srcLock second.
 */
package basicElement.mda.stackImage.postAcquisition;

import basicElement.io.ImageLoaderSaver;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public abstract class MdaStackImageImpl extends MdaImageImpl implements MdaStackImage
{
    /**
     * Holds the last data handed out or stored, so it can still be returned after the strong field
     * is emptied, as long as it has not been collected.
     */
    private WeakReference<ImageData> dataWeakRef;
    private boolean useOnlyWeakRef = false;
    protected MdaImage[] srcImages;
    /**
     * Number of non-null slots in srcImages, kept equal to that count by setSrc.
     */
    private int stackImageReceived = 0;
    protected final Object srcLock = new Object();

    public MdaStackImageImpl(MdaImage[] stackObj, int width, int height, int pixelSize, int bitDepth,
            ImageIndex imageIndex, ImageLoaderSaver imageLoaderSaver, boolean computeStackData)
    {
        super(width, height, pixelSize, bitDepth, imageIndex, imageLoaderSaver);
        setSrcImage(stackObj);
    }

    public MdaStackImageImpl(MdaImage[] stackObj, int width, int height, int pixelSize, int bitDepth,
            ImageIndex imageIndex, boolean computeStackData)
    {
        super(null, width, height, pixelSize, bitDepth, imageIndex);
        setSrcImage(stackObj);
    }

    public final synchronized void setSrcImage(MdaImage[] stackObj)
    {
        synchronized (srcLock)
        {
            // A null array gives an empty stack, whose count 0 equals its length 0, so it reports
            // valid.
            this.srcImages = new MdaImage[stackObj != null ? stackObj.length : 0];
            stackImageReceived = 0;
            if (stackObj != null)
            {
                for (int i = 0; i < stackObj.length; i++)
                {
                    setSrc(stackObj[i], i);
                }
            }
        }
    }

    public void setUseOnlyWeakRef(boolean useOnlyWeakRef)
    {
        this.useOnlyWeakRef = useOnlyWeakRef;
        clearImageData();
    }

    protected boolean isUseOnlyWeakRef()
    {
        return useOnlyWeakRef;
    }

    @Override
    public synchronized void setData(ImageData imageData)
    {
        // In weak-only mode the data is not passed to the parent's setData; only its type
        // information is taken from it.
        if (useOnlyWeakRef)
            updateImageTypeFromData(imageData);
        else
            super.setData(imageData);
        dataWeakRef = new WeakReference<>(imageData);
    }

    public MdaImage getSrc(int index)
    {
        if (index >= 0 && index < srcImages.length)
            return srcImages[index];
        else
            return null;
    }

    @Override
    public synchronized void setSrc(MdaImage subImage, int index)
    {
        synchronized (srcLock)
        {

            // A filled slot is first taken out of the count, so the count always equals the
            // non-null slots. Setting slot 2 to A and then to B leaves +1, and setting it to null
            // afterwards leaves 0.
            if (srcImages[index] != null)
                stackImageReceived--;
            if (subImage != null)
                stackImageReceived++;
            srcImages[index] = subImage;
            clearDataMini();
            invalidBasicStat();
        }
    }

    public ImageData getData()
    {
        synchronized (this)
        {
            synchronized (srcLock)
            {
                ImageData res = null;
                ImageData curData = this.data;
                ImageData curDataWeakRef = dataWeakRef == null ? null : dataWeakRef.get();
                if (curData != null)
                {
                    res = curData;
                    // The strong data is also recorded weakly, so it can still be found if the
                    // strong field is cleared later.
                    dataWeakRef = new WeakReference<>(res);
                }
                else if (curDataWeakRef != null)
                {
                    res = curDataWeakRef;
                }
                else
                {
                    // Below this point neither the strong nor the weak copy exists, so the data is
                    // fetched from the cache, loaded or rebuilt.
                    res = getCachedImage(this);
                    if (res == null)
                    {
                        if (this.isSaved())
                        {
                            res = getImageLoaderSaver().loadData(this);
                            // When memoryClearDelayed is set, the loaded data is also kept on this
                            // image, not only in the cache.
                            if (memoryClearDelayed)
                                setData(res);
                            addCachedImage(this, res);
                        }
                        else
                        {
                            // Unsaved data is rebuilt from the sources. A null result, such as for
                            // an incomplete stack, is not stored.
                            res = computeImageData();
                            if (res != null)
                            {
                                setData(res);
                            }
                        }
                    }
                    // res can be null here, and a weak reference to null reads as absent on the
                    // next call.
                    dataWeakRef = new WeakReference<>(res);
                }
                return res;
            }
        }
    }

    public List<MdaImage> getSrcImages()
    {
        // Arrays.asList returns a fixed-size list view backed by srcImages, so element writes
        // through it reach the array.
        return Arrays.asList(srcImages);
    }

    public int getSrcImagesSize()
    {
        return srcImages == null ? 0 : srcImages.length;
    }

    public void clearBuffImage()
    {
        miniDataRef = null;
        removeCachedImage(this);
        invalidBasicStat();
        // setData(null) also replaces the weak reference, so the next getData has to go through
        // the cache, a load or a computation.
        setData(null);
    }

    @Override
    public void clear(boolean hardClear)
    {
        super.clear(hardClear);
        if (hardClear)
        {
            // After a hard clear, getSrcImagesSize reports 0 and forEachSrcImage visits no source.
            this.srcImages = null;
        }
    }

    public void forEachSrcImage(Consumer<MdaImage> consumer)
    {
        super.forEachSrcImage(consumer);
        if (srcImages != null)
            for (MdaImage subImage : srcImages)
            {
                consumer.accept(subImage);
            }
    }

    public boolean isDataValid()
    {
        return stackImageReceived == getSrcImagesSize();
    }

    protected int getStackImageReceived()
    {
        return stackImageReceived;
    }

    public boolean isTempImage()
    {
        return useOnlyWeakRef;
    }

}
