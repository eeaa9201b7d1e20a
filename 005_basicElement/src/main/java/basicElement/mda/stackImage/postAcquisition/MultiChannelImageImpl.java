/*
 * Combines one source image per channel into a colored composite. Each channel slot pairs with a
 * ChannelColor, and syncColorRatios copies each source's full lookup table into its ChannelColor
 * before colors are read. Once all channels are valid, getData and getData(roi) wrap the channel
 * data with each channel's own lookup table. computeImageData instead uses tables generated from
 * the channel colors and this image's contrast and threshold. getFxMini draws a JavaFX thumbnail,
 * taking per pixel the maximum of each color component across channels. Equality and hash depend
 * only on the source images.
 */
package basicElement.mda.stackImage.postAcquisition;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.mda.postAcquisition.ImageIndex;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.MultiChannelImageData;
import basicElement.roi.RoiData;

import java.util.Arrays;

import javafx.scene.image.Image;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import org.json.JSONObject;

import utils.Utilities;

public class MultiChannelImageImpl extends MdaStackImageImpl implements MultiChannelImage
{

    /**
     * Indexed like srcImages, and may be null or of a different length; syncColorRatios stops at
     * the shorter array.
     */
    ChannelColor[] colorRatios;

    public MultiChannelImageImpl(int stackSize, ImageIndex imageIndex, ChannelColor[] colorRatios)
    {
        // An array of stackSize nulls starts with no channel received. The dimensions stay 0 until
        // the first setSrc takes them from a channel.
        super(new MdaImage[stackSize], 0, 0, 0, 0, imageIndex, false);
        this.colorRatios = colorRatios;
    }

    public MultiChannelImageImpl(MdaImage[] stackObj, ChannelColor[] colorRatios, int width, int height, int pixelSize,
            int bitDepth, ImageIndex imageIndex)
    {
        super(stackObj, width, height, pixelSize, bitDepth, imageIndex, null, false);
        this.colorRatios = colorRatios;
    }

    public void setSrc(MdaImage subImage, int index)
    {
        if (subImage != null)
        {
            // Each non-null channel overwrites the image dimensions with its own, so the last one
            // set wins.
            setImageDimension(subImage.getWidth(), subImage.getHeight(), subImage.getPixelSize(),
                    subImage.getBitDepth());
        }
        super.setSrc(subImage, index);
    }

    @Override
    public ImageData computeImageData()
    {
        // This uses the override below, which needs every slot filled and each channel's own data
        // valid, not only the filled count.
        if (isDataValid())
        {
            ImageData[] datas = new ImageData[srcImages.length];
            for (int i = 0; i < srcImages.length; i++)
            {
                datas[i] = srcImages[i].getData();
            }
            return new MultiChannelImageData(datas, colorRatios, getSubLut());
        }
        return null;
    }

    @Override
    public boolean isDataValid()
    {
        // An empty array gives true, and any null slot gives false.
        boolean valid = true;
        for (int i = 0; i < srcImages.length; i++)
        {
            valid &= srcImages[i] != null && srcImages[i].isDataValid();
        }
        return valid;
    }

    @Override
    public boolean isDataCompleted()
    {
        boolean valid = true;
        for (int i = 0; i < srcImages.length; i++)
        {
            valid &= srcImages[i] != null && srcImages[i].isDataCompleted();
        }
        return valid;
    }

    @Override
    public void setColorRatios(ChannelColor[] colorRatios)
    {
        // A null on either side or a change of length replaces the reference. Otherwise names and
        // base tables are copied into the existing ChannelColor objects, so holders of that array
        // see the new values.
        if (this.colorRatios == null || colorRatios == null || this.colorRatios.length != colorRatios.length)
        {
            this.colorRatios = colorRatios;
        }
        else
        {
            for (int i = 0; i < colorRatios.length; i++)
            {
                this.colorRatios[i].setName(colorRatios[i].getName());
                this.colorRatios[i].setBaseLut(colorRatios[i].getRealBaseLut());
            }
        }
    }

    @Override
    public ChannelColor[] getColorRatios()
    {
        syncColorRatios();
        return colorRatios;
    }

    private void syncColorRatios()
    {
        if (colorRatios != null && srcImages != null)
        {
            // Stops at the shorter array: three colors with two sources updates only the first
            // two.
            for (int i = 0; i < colorRatios.length && i < srcImages.length; i++)
            {
                MdaImage srcImage = srcImages[i];
                if (srcImage != null && srcImage.getLut() != null)
                {
                    colorRatios[i].setBaseLut(srcImage.getLut().getFullLut());
                }
            }
        }
    }

    public void setColorRatio(int idx, ChannelColor chanColor)
    {
        // An idx at or past the end is ignored. Unlike setColorRatios, the used flag is copied
        // too.
        if (this.colorRatios != null && idx < this.colorRatios.length)
        {
            this.colorRatios[idx].setBaseLut(chanColor.getRealBaseLut());
            this.colorRatios[idx].setName(chanColor.getName());
            this.colorRatios[idx].setUsed(chanColor.isUsed());
        }
    }

    public void clear(boolean hardClear)
    {
        // super.clear is not called. The cache entry and statistics go first, then the data, tags
        // and mini flag under the lock, and on a hard clear the loader/saver is cleared and
        // detached.
        removeCachedImage(this);
        clearBasicStat();
        synchronized (this)
        {
            setData(null);
            clearTags();
            miniSaved = false;
            if (hardClear && getImageLoaderSaver() != null)
            {
                getImageLoaderSaver().clear();
                setImageLoaderSaver(null);
            }
        }

        if (hardClear)
        {
            this.srcImages = null;
        }
    }

    public Image getFxMini()
    {
        syncColorRatios();
        int i = 0;

        // Slots for null channels stay null in minis and luts and are skipped while drawing.
        ImageData[] minis = new ImageData[srcImages.length];
        ScaleAndLut[] luts = new ScaleAndLut[srcImages.length];
        int width = 0, height = 0;
        for (MdaImage sub : srcImages)
        {
            if (sub == null)
            {
                i++;
                continue;
            }
            luts[i] = sub.getLut();
            ImageData fxMini = sub.getDataMini();
            // The thumbnail takes the largest mini width and height over the channels.
            width = Math.max(width, fxMini.getWidth());
            height = Math.max(height, fxMini.getHeight());
            minis[i] = fxMini;
            i++;
        }
        WritableImage res = new WritableImage(width, height);
        PixelWriter writer = res.getPixelWriter();
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++)
            {
                double r = 0, g = 0, b = 0;
                i = 0;
                for (ImageData mini : minis)
                {
                    if (mini == null)
                    {
                        i++;
                        continue;
                    }

                    // Shifting right by bitDepth - 8 keeps the top 8 bits to index the lookup
                    // table. A 12-bit value of 4095 becomes 255, and an 8-bit value is not
                    // shifted.
                    int intValue = mini.getIntValue(x, y) >> (mini.getBitDepth() - 8);
                    int rgb = luts[i].getLut()[intValue];
                    Color color = colorRatios[i].getEffColor();
                    // Each component takes the maximum over channels of the table color scaled by
                    // the channel color's fraction. Red 200 at 0.5 gives 100, which loses to
                    // another channel's 150.
                    r = Math.max(r, Utilities.getRed(rgb) * color.getRed());
                    g = Math.max(g, Utilities.getGreen(rgb) * color.getGreen());
                    b = Math.max(b, Utilities.getBlue(rgb) * color.getBlue());
                    i++;
                }
                // Components are truncated to int before packing.
                int argb = Utilities.getARGB((int) r, (int) g, (int) b);
                writer.setArgb(x, y, argb);
            }
        return res;
    }

    protected ScaleAndLut[] getSubLut()
    {
        syncColorRatios();
        // Every generated table shares this image's contrast and threshold limits; only the color
        // table differs.
        ScaleAndLut[] luts = new ScaleAndLut[colorRatios.length];
        for (int i = 0; i < colorRatios.length; i++)
        {
            double constrastMin = getLut().getConstrastMin();
            double constrastMax = getLut().getConstrastMax();
            double thresholdMin = getLut().getThresholdMin();
            double thresholdMax = getLut().getThresholdMax();
            int[] lut = ScaleAndLut.generateLut(colorRatios[i].getEffColor());
            luts[i] = new ScaleAndLut(constrastMin, constrastMax, thresholdMin, thresholdMax, lut);
        }
        return luts;
    }

    public ImageData getData()
    {
        // Until every channel is there, the stored, cached or saved data is used, as for any stack.
        if (!isDataValid())
            return super.getData();
        int length = srcImages == null ? 0 : srcImages.length;
        ScaleAndLut[] luts = new ScaleAndLut[length];
        ImageData[] datas = new ImageData[length];
        for (int i = 0; i < length; i++)
        {
            // Each channel keeps its own source lookup table, unlike computeImageData.
            datas[i] = srcImages[i].getData();
            luts[i] = srcImages[i].getLut();
        }
        // A new MultiChannelImageData is built on every call, and nothing is stored or cached.
        return new MultiChannelImageData(datas, colorRatios, luts);
    }

    public ImageData getData(RoiData roi)
    {
        if (!isDataValid())
            return super.getData(roi);
        int length = srcImages == null ? 0 : srcImages.length;
        ScaleAndLut[] luts = new ScaleAndLut[length];
        ImageData[] datas = new ImageData[length];
        for (int i = 0; i < length; i++)
        {
            // Each channel is cropped to the region by its own getData(roi).
            datas[i] = srcImages[i].getData(roi);
            luts[i] = srcImages[i].getLut();
        }
        return new MultiChannelImageData(datas, colorRatios, luts);
    }

    @Override
    public int hashCode()
    {
        // Both hash and equality compare the source images element by element, so two instances
        // over the same channels are equal whatever their colors, tags or index.
        return Arrays.hashCode(srcImages);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }

        if (obj instanceof MultiChannelImageImpl)
        {
            return Arrays.equals(srcImages, ((MultiChannelImageImpl) obj).srcImages);
        }
        return false;

    }

    public MdaImage clone()
    {
        // The constructor fills a new source array with the same channel images, while colorRatios
        // is the same array object. The data object is passed to setData, the tags are rebuilt
        // from their JSON text, and the index is replaced by its clone.
        MultiChannelImageImpl res = new MultiChannelImageImpl(srcImages, colorRatios, width, height, pixelSize, bitDepth,
                imageIndex);
        res.setNum(getNum());
        res.setSequenceNum(getSequenceNum());
        res.setData(data);
        JSONObject locTags = getTags();
        if (locTags != null)
            try
            {
                res.setTags(new JSONObject(locTags.toString(0)));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        if (imageIndex != null)
        {
            res.imageIndex = imageIndex.clone();
        }
        return res;
    }
}
