/*
 * Combines several single-channel image data objects into one composite whose pixels, renderings
 * and buffers are computed on demand from those channels. Each channel is weighted by its
 * ChannelColor's effective colour, and channels merge by taking the maximum per component rather
 * than a sum, so the brightest contribution wins at each pixel. Width and height are the largest
 * over the channels and the bit depth is the first channel's; that depth caps merged values.
 * Crops, compatible images and pyramid levels apply the same operation to every channel and wrap
 * the results with the same colour and LUT arrays.
 */
package basicElement.mda.postAcquisition.imageData;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.CachedByteBuffer;
import basicElement.mda.stackImage.postAcquisition.ChannelColor;

import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import it.unimi.dsi.fastutil.doubles.DoubleIterator;

import java.nio.ByteBuffer;
import java.util.Iterator;

import javafx.scene.image.Image;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

import utils.Utilities;

public class MultiChannelImageData extends SimpleImageData {

    /**
     * Channel images; index i lines up with colorRatios[i] and luts[i].
     */
    ImageData[] datas;
    /**
     * One colour per channel; every pixel loop indexes it by channel, so it must be at least as
     * long as datas.
     */
    ChannelColor[] colorRatios;
    /**
     * Optional per-channel LUTs; may be null, shorter than datas or hold null entries, in which
     * case rendering uses the LUT passed in.
     */
    private ScaleAndLut[] luts;

    /**
     * Largest width among the channels, e.g. widths 512 and 640 give 640; an empty array gives 0.
     */
    private static int computeWidth(ImageData[] datas) {
        int width = 0;
        for (ImageData data : datas)
            width = Math.max(width, data.getWidth());
        return width;
    }

    private static int computeHeight(ImageData[] datas) {
        int height = 0;
        for (ImageData data : datas)
            height = Math.max(height, data.getHeight());
        return height;
    }

    public MultiChannelImageData(ImageData[] datas, ChannelColor[] colorRatios, ScaleAndLut[] luts) {
        // Reads datas[0], so at least one channel is required.
        super(computeWidth(datas), computeHeight(datas), datas[0].getBitDepth());
        this.datas = datas;
        this.luts = luts;
        this.colorRatios = colorRatios;
    }

    @Override
    public Iterator<Number> iterator() {
        return new MyIterator();
    }

    @Override
    public DoubleIterator doubleIterator() {
        return new MyDoubleIterator();
    }

    protected Image createFXImage(int channelIdx, ScaleAndLut sal) {
        // Renders one channel alone with the given LUT, without applying its colour.
        return datas[channelIdx].createFXImage(sal);
    }
    /**
     * Each channel value is reduced to an 8-bit LUT index, looked up, scaled by that channel's
     * colour components, and the per-component maximum over channels becomes the output ARGB
     * pixel.
     */
    protected Image createFXImage(ScaleAndLut sal) {
        WritableImage image = new WritableImage(getWidth(), getHeight());
        PixelWriter writer = image.getPixelWriter();
        int[][] imLuts = new int[datas.length][];
        int[] imLutsShift = new int[datas.length];
        Color[] colors = new Color [datas.length];
        for (int i = 0; i < datas.length; i++) {
            // a per-channel lut overrides the one given
            ScaleAndLut tmpSal= luts != null && i < luts.length && luts[i] != null ? luts[i] : sal;
            imLuts[i] = tmpSal.getLut();
            // Shift that turns a native value into an 8-bit LUT index, e.g. 12-bit data gives 4,
            // so 4095 >> 4 = 255; 8-bit data gives 0.
            imLutsShift[i] = datas[i].getBitDepth()-8;
            colors[i] = colorRatios[i].getEffColor();
        }
        for (int y = 0; y < getHeight(); y++) {
            for (int x = 0; x < getWidth(); x++) {
                double red = 0, blue = 0, green = 0;
                for (int i = 0; i < datas.length; i++) {
                    int res = imLuts[i][datas[i].getIntValue(x, y)>>imLutsShift[i]];
                    Color col = colors[i];
                    // E.g. LUT red 200 with colour red 0.5 gives 100; a second channel giving 150
                    // would replace it.
                    red = Math.max(red, Utilities.getRed(res) * col.getRed());
                    green = Math.max(green, Utilities.getGreen(res) * col.getGreen());
                    blue = Math.max(blue, Utilities.getBlue(res) * col.getBlue());
                }

                // The double components are truncated, not rounded, before packing.
                writer.setArgb(x, y, Utilities.getARGB((int)red,(int)green,(int)blue));
            }
        }
        return image;
    }
    /**
     * Red component at native bit depth, used by getImageProcessor: maximum over channels of raw
     * value times the colour's red fraction, clamped to 2^bitDepth - 1 (65535 at 16 bits).
     * getGreen and getBlue follow the same pattern.
     */
    private int getRed(int x, int y) {
        double r = 0;
        for (int i = 0; i < datas.length; i++) {
            int intValue = datas[i].getIntValue(x,y);
            r = Math.max(r, intValue * colorRatios[i].getEffColor().getRed());
        }
        return Math.min((int) r, (1 << getBitDepth()) - 1);
    }

    private int getGreen(int x, int y) {
        double r = 0;
        for (int i = 0; i < datas.length; i++) {
            int intValue = datas[i].getIntValue(x,y);
            r = Math.max(r, intValue * colorRatios[i].getEffColor().getGreen());
        }
        return Math.min((int) r, (1 << getBitDepth()) - 1);
    }

    private int getBlue(int x, int y) {
        double r = 0;
        for (int i = 0; i < datas.length; i++) {
            int intValue = datas[i].getIntValue(x,y);
            r = Math.max(r, intValue * colorRatios[i].getEffColor().getBlue());
        }
        return Math.min((int) r, (1 << getBitDepth()) - 1);
    }

    @Override
    public void setData(Object data) {

    }

    /**
     * Scalar value of pixel n: maximum over channels and over all three colour components of the
     * weighted value, so a pure-green channel at 1000 yields 1000 while a (0.5, 0.5, 0.5) channel
     * at 1000 yields 500; the result is clamped to the bit-depth range.
     */
    @Override
    protected int getIntValueImpl(int n) {
        double value = 0;
        for (int i = 0; i < datas.length; i++) {
            int intValue = datas[i].getIntValue(n);
            double ratio = 1;
            value = Math.max(value, intValue * colorRatios[i].getEffColor().getRed() * ratio);
            value = Math.max(value, intValue * colorRatios[i].getEffColor().getGreen() * ratio);
            value = Math.max(value, intValue * colorRatios[i].getEffColor().getBlue() * ratio);
        }
        return Math.min((int) value, (1 << getBitDepth()) - 1);
    }

    @Override
    protected double getDoubleValueImpl(int n) {
        double value = 0;
        for (int i = 0; i < datas.length; i++) {
            value = Math.max(value, datas[i].getDoubleValue(n));
        }
        return value;
    }

    @Override
    protected Number getNumberValueImpl(int n) {
        // Goes through the int path, so Number values are colour-weighted and clamped.
        return getIntValueImpl(n);
    }

    @Override
    protected void setIntValueImpl(int n, int value) {

    }

    @Override
    protected void setDoubleValueImpl(int n, double value) {

    }

    @Override
    protected void setNumberValueImpl(int n, Number value) {

    }

    @Override
    public Object getData() {
        return null;
    }

    @Override
    public ImageProcessor getImageProcessor() {
        // Builds an ImageJ RGB processor from the per-component merged values, each reduced to 8
        // bits.
        ColorProcessor colorProcessor = new ColorProcessor(getWidth(), getHeight());
        byte[] red = new byte[getWidth()*getHeight()];
        byte[] green = new byte[getWidth()*getHeight()];
        byte[] blue = new byte[getWidth()*getHeight()];
        // E.g. 16-bit data gives 8, so 65535 >> 8 = 255; 8-bit data gives 0 and values pass
        // unchanged.
        int bitAdjust = getBitDepth() - 8;
        for (int y = 0; y < getHeight(); y++) {
            for (int x = 0; x < getWidth(); x++) {
                // Row-major index into the width * height component arrays.
                red[x + y * getWidth()] = (byte) (getRed(x,y) >> bitAdjust);
                green[x + y * getWidth()] = (byte) (getGreen(x,y) >> bitAdjust);
                blue[x + y * getWidth()] = (byte) (getBlue(x,y) >> bitAdjust);
            }
        }
        colorProcessor.setRGB(red, green, blue);
        return colorProcessor;
    }

    @Override
    public ImageData createCompatibleImageData(int width, int height) {
        ImageData[] newDatas = new ImageData[datas.length];
        for (int i = 0; i < datas.length; i++) {
            newDatas[i] = datas[i].createCompatibleImageData(width,height);
        }
        return new MultiChannelImageData(newDatas, colorRatios, luts);
    }

    @Override
    public ImageData copy() {
        return null;
    }

    @Override
    public ImageData createCrop(int x, int y, int width, int height) {

        // The same rectangle is cropped from every channel.
        ImageData[] newDatas = new ImageData[datas.length];
        for (int i = 0; i < newDatas.length; i++) {
            newDatas[i] = datas[i].createCrop(x, y, width, height);
        }
        return new MultiChannelImageData(newDatas, colorRatios, luts);
    }

    /**
     * Sum over channels, e.g. two channels of size 2 give 4; getPixelSizeOnDisk sums the same way.
     */
    @Override
    public int getPixelSize() {
        int size = 0;
        for (ImageData data : datas) {
            size += data.getPixelSize();
        }
        return size;
    }

    @Override
    public int getPixelSizeOnDisk() {
        int size = 0;
        for (ImageData data : datas)
            size += data.getPixelSizeOnDisk();
        return size;
    }

    @Override
    public int getTileWidth() {
        int tileWidth = datas[0].getTileWidth();
        for (int i = 0; i < datas.length;i++)
            if (tileWidth != datas[i].getTileWidth()) {
                return super.getTileWidth();
            }
        return tileWidth;
    }

    @Override
    public int getTileHeight() {
        int tileHeight = datas[0].getTileHeight();
        for (int i = 0; i < datas.length;i++)
            if (tileHeight != datas[i].getTileHeight()) {
                return super.getTileHeight();
            }
        return tileHeight;
    }

    @Override
    public ImageData getPyramidalImageData() {
        // A pyramid level exists only if every channel has one; one null channel makes the whole
        // result null.
        ImageData[] subdatas = new ImageData[datas.length];
        for (int i = 0; i < subdatas.length; i++) {
            subdatas[i] = datas[i].getPyramidalImageData();
            if (subdatas[i]==null)
                return null;
        }
        return new MultiChannelImageData(subdatas, colorRatios, luts);
    }

    @Override
    public ByteBuffer getLineByteBuffer(int x, int y, int length) {
        return null;
    }

    @Override
    public ByteBuffer getByteBuffer(CachedByteBuffer cachedByteBuffer, int x, int y, int tileWidth, int tileHeight) {
        // Output is sized as tile pixels times the summed on-disk pixel size of all channels and
        // comes from the cache.
        ByteBuffer buff = cachedByteBuffer.allocateByteBufferMemo(tileWidth*tileHeight*getPixelSizeOnDisk());
        ByteBuffer[]  chanBuffs = new ByteBuffer[datas.length];
        int[] pixelSizes = new int[datas.length];
        for (int i = 0; i < datas.length; i++) {
            chanBuffs[i] = datas[i].getByteBuffer(cachedByteBuffer, x, y, tileWidth, tileHeight);
            // Rewinding makes the interleave loop read each channel buffer from position 0.
            chanBuffs[i].rewind();
            pixelSizes[i] = datas[i].getPixelSizeOnDisk();
        }
        // interleave the channels pixel by pixel
        for (int curY = 0; curY < tileHeight; curY++) {
            for (int curX = 0; curX < tileWidth; curX++) {
                // For each pixel, copies pixelSizes[c] bytes from each channel in channel order,
                // so two 2-byte channels give 4 bytes per pixel laid out c0 c0 c1 c1; channel
                // buffers are read sequentially.
                for (int c=0; c<chanBuffs.length; c++){
                    ByteBuffer chanBuff = chanBuffs[c];
                    for (int i = 0; i < pixelSizes[c]; i++) {
                        buff.put(chanBuff.get());
                    }
                }
            }
        }
        // The buffer's position is left after the last written byte.
        return  buff;
    }

    @Override
    protected void putInBuffer(ImageDataPixelDestination dest, int offset, int x, int y) {
        // Writes the channels side by side from offset, advancing by each channel's on-disk size,
        // which matches the interleaved layout of getByteBuffer.
        int off = 0;
        for (int i = 0; i < datas.length; i++) {
            datas[i].putInBuffer(dest, offset+off, x, y);
            off+= datas[i].getPixelSizeOnDisk();
        }
    }

    @Override
    void putInBuffer(ByteBuffer outBuffer, int x, int y) {
        // Each channel writes at outBuffer's current position, so channels follow one another in
        // order.
        for (int i = 0; i < datas.length; i++) {
            datas[i].putInBuffer(outBuffer, x, y);
        }
    }

    /**
     * Walks all channel iterators in lockstep, taking one element from each per call to next.
     */
    private class MyIterator implements Iterator<Number> {
        Iterator<Number>[] subIterators;

        public MyIterator() {
            subIterators = new Iterator[datas.length];
            for (int i = 0; i < datas.length; i++) {
                subIterators[i] = datas[i].iterator();
            }
        }

        @Override
        public boolean hasNext() {
            for (Iterator<Number> ite : subIterators) {
                if (!ite.hasNext())
                    return false;
            }
            return true;
        }

        @Override
        public Number next() {
            // Same colour-weighted maximum and clamp as getIntValueImpl, applied to the current
            // element of each channel.
            double res = 0;
            for (int i = 0; i < datas.length; i++) {
                Number value = subIterators[i].next();
                Color color = colorRatios[i].getEffColor();
                double ratio = 1;
                res = Math.max(res, value.doubleValue() * color.getRed() * ratio);
                res = Math.max(res, value.doubleValue() * color.getGreen() * ratio);
                res = Math.max(res, value.doubleValue() * color.getBlue() * ratio);
            }
            return Math.min((int)res, (1<<getBitDepth())-1);
        }
    }

    /**
     * Same merge as MyIterator, so returned doubles hold clamped integer values.
     */
    private class MyDoubleIterator implements DoubleIterator {
        Iterator<Number>[] subIterators;

        public MyDoubleIterator() {
            subIterators = new Iterator[datas.length];
            for (int i = 0; i < datas.length; i++) {
                subIterators[i] = datas[i].iterator();
            }
        }

        @Override
        public boolean hasNext() {
            for (Iterator<Number> ite : subIterators) {
                if (!ite.hasNext())
                    return false;
            }
            return true;
        }

        @Override
        public double nextDouble() {
            double res = 0;
            for (int i = 0; i < datas.length; i++) {
                Number value = subIterators[i].next();
                Color color = colorRatios[i].getEffColor();
                double ratio = 1;
                res = Math.max(res, value.doubleValue() * color.getRed() * ratio);
                res = Math.max(res, value.doubleValue() * color.getGreen() * ratio);
                res = Math.max(res, value.doubleValue() * color.getBlue() * ratio);
            }
            return Math.min((int)res, (1<<getBitDepth())-1);
        }
    }

    @Override
    public int getChannelNumber() {
        // One channel per wrapped image.
        return datas.length;
    }

    @Override
    protected void setChannelIntValueImpl(int channel, int n, int value) {
        // Writes go straight to the channel's own image at the same pixel index.
        datas[channel].setIntValue(n, value);
    }

    @Override
    protected int getChannelIntValueImpl(int channel, int n) {
        return datas[channel].getChannelIntValue(channel, n);
    }

    @Override
    protected void setChannelDoubleValueImpl(int channel, int n, double value) {
        datas[channel].setDoubleValue(n, value);
    }

    @Override
    protected double getChannelDoubleValueImpl(int channel, int n) {
        return datas[channel].getChannelDoubleValue(channel, n);
    }

    @Override
    protected void setChannelNumberValueImpl(int channel, int n, Number value) {
        datas[channel].setNumberValue(n, value);
    }

    @Override
    protected Number getChannelNumberValueImpl(int channel, int n) {
        return datas[channel].getChannelNumberValue(channel, n);
    }

    @Override
    public <T> T visit(ImageDataVisitor<T> visitor) {
        // Hands this composite to the visitor's overload for its type.
        return visitor.visit(this);
    }
}
