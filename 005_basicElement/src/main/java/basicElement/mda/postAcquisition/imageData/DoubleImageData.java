/*
 * Holds a 64-bit floating-point image as a flat row-major double array and implements the
 * SimpleImageData operations for it. For display, createFXImage maps the values onto 0–255 using a
 * range taken from the ScaleAndLut, from the minVal/maxVal fields, or from a scan of the finite
 * pixels, and then renders the result through ByteImageData. createMini shrinks the image by
 * averaging blocks of pixels and stores the source range in the destination's minVal/maxVal, so a
 * reduced image is later displayed with the same range as its source. The tile, line and copy
 * methods write doubles in row-major order, the same pixel layout the byte version uses.
 */
package basicElement.mda.postAcquisition.imageData;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.CachedByteBuffer;
import basicElement.mda.postAcquisition.TaggedImage;

import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import it.unimi.dsi.fastutil.doubles.DoubleIterator;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javafx.scene.image.Image;

import org.json.JSONException;

public class DoubleImageData extends SimpleImageData {

    private static final int BIT_DEPTH = 64;
    public static final int PIXEL_SIZE = 8;

    private double[] data;
    /**
     * NaN means no range is known; only createMini sets these fields, and it sets them on the
     * destination image.
     */
    private double minVal = Double.NaN;
    private double maxVal = Double.NaN;

    public DoubleImageData(int width, int height, double[] data) {
        super(width, height, BIT_DEPTH);
        if (data != null)
            this.data = data;
        else
            this.data = new double[width * height];
    }

    /**
     * The pixel object must be a double[], or the cast throws ClassCastException.
     */
    public DoubleImageData(TaggedImage taggedImage) throws JSONException {
        super(taggedImage.metadata);
        data = (double[]) taggedImage.pixels;
    }

    @Override
    public double[] getData() {
        return data;
    }

    @Override
    protected Image createFXImage(ScaleAndLut sal) {
        final byte[] pixels = new byte[data.length];
        double min;
        double max;
        // A range given by the ScaleAndLut wins; it passes through float, so it is rounded to
        // float precision.
        if (sal.isPixelMinMaxAvailable()) {
            min = (float) sal.getPixelMin();
            max = (float) sal.getPixelMax();
        } else if (! Double.isFinite(minVal) && ! Double.isFinite(maxVal)){
            min = Double.MAX_VALUE;
            max = -Double.MAX_VALUE;

            for (double f : data)
                if (Double.isFinite(f)) {
                    min = Math.min(min, f);
                    max = Math.max(max, f);
                }
        } else {
            min = minVal;
            max = maxVal;
        }
        // The contrast fractions select a sub-range: with min 0, max 1000 and contrast 0.1 to 0.6,
        // the window is 100 to 600 and scale is 255 / 500 = 0.51, so a pixel of 350 becomes (byte)
        // 127.
        double displayedMin = min + (max - min) * sal.getConstrastMin();
        double displayedMax = min + (max - min) * sal.getConstrastMax();
        final double scale = 255d /(displayedMax - displayedMin);
        for (int i = 0; i < data.length; i++) {
            if (data[i] > displayedMax) {
                pixels[i] = (byte) 0xff;
            } else if (data[i] < displayedMin) {
                pixels[i] = (byte) 0x00;
            } else {
                pixels[i] = (byte) ((data[i] - displayedMin) * scale);
            }
        }
        // The bytes already carry the contrast stretch, so the copy resets contrast to 0..1 to
        // keep ByteImageData from applying it a second time, while keeping the LUT and any special
        // intervals.
        ScaleAndLut sal2 = new ScaleAndLut(sal);
        sal2.setContrastMinMax(0, 1);
        return new ByteImageData(getFullWidth(), getFullHeight(), 8, pixels).createFXImage(sal2);
    }

    @Override
    public void setData(Object data) {
        this.data = (double[]) data;
    }

    @Override
    protected int getIntValueImpl(int n) {
        // The cast truncates toward zero, so 2.9 reads as 2 and -2.9 as -2.
        return (int) data[n];
    }

    @Override
    protected void setIntValueImpl(int n, int value) {
        data[n] = value;
    }

    @Override
    protected double getDoubleValueImpl(int n) {
        return data[n];
    }

    @Override
    protected void setDoubleValueImpl(int n, double value) {
        data[n] = value;
    }

    public void setValue(int n, double value) {
        data[n] = value;
    }

    @Override
    protected Number getNumberValueImpl(int n) {
        return data[n];
    }

    @Override
    protected void setNumberValueImpl(int n, Number value) {
        data[n] = value.doubleValue();
    }

    @Override
    public ImageProcessor getImageProcessor() {
        // The array is filled as array[x][y], the column-first layout that ImageJ's
        // two-dimensional FloatProcessor constructor expects, and each value is narrowed to float.
        float[][] array = new float[getWidth()][getHeight()];

        for (int x = 0; x < getWidth(); x++) {
            for (int y = 0; y < getHeight(); y++) {
                array[x][y] = (float) data[x + y * getWidth()];
            }
        }

        return new FloatProcessor(array);
    }

    @Override
    public ImageData createCompatibleImageData(int width, int height) {
        return new DoubleImageData(width, height, new double[width * height]);
    }

    @Override
    public ImageData copy() {
        return new DoubleImageData(getWidth(), getHeight(), Arrays.copyOf(data, data.length));
    }

    @Override
    public ImageData createMini(int newWidth, int newHeight, ImageData destData, int xOffset, int yOffset) {
        // Any destination that is not a DoubleImageData is replaced by a new image of newWidth by
        // newHeight, and the result is always the one returned.
        if (! (destData instanceof DoubleImageData)) {
            destData = createCompatibleImageData(newWidth, newHeight);
        }
        DoubleImageData doubleDestData = (DoubleImageData) destData;
        double[] newData = doubleDestData.getData();
        double min;
        double max;
        if (! Double.isFinite(minVal) && ! Double.isFinite(maxVal)){
            min = Double.MAX_VALUE;
            max = -Double.MAX_VALUE;

            for (double f : data)
                if (Double.isFinite(f)) {
                    min = Math.min(min, f);
                    max = Math.max(max, f);
                }
        } else {
            min = minVal;
            max = maxVal;
        }
        doubleDestData.minVal = min;
        doubleDestData.maxVal = max;
        // Each output pixel averages a block of source pixels; the remainder is spread by giving
        // some blocks one extra column or row, so a width of 10 reduced to 4 uses columns [0,2),
        // [2,4), [4,6) and [6,9).
        int pixelWidth = getWidth() / newWidth;
        int widthMod = getWidth() % newWidth;
        int pixelHeight = getHeight() / newHeight;
        int heightMod = getHeight() % newHeight;

        int minY = 0;
        int maxY = pixelHeight;
        int yModCount = 0;
        for (int y = 0; y < newHeight; y++) {
            int xModCount = 0;
            int minX = 0;
            int maxX = pixelWidth;

            for (int x = 0; x < newWidth; x++) {
                double value = 0;
                int count = 0;
                for (int originalY = minY; originalY < maxY; originalY++) {
                    for (int originalX = minX; originalX < maxX; originalX++) {
                        // A non-finite pixel adds nothing to the sum but still counts, so it pulls
                        // the block mean toward zero.
                        if (Double.isFinite(data[originalX + getWidth() * originalY]))
                            value += data[originalX + getWidth() * originalY];
                        count++;
                    }

                }
                if (count > 0) {
                    // The destination row stride is the destination width, so xOffset and yOffset
                    // place the block inside a larger destination.
                    newData[(y + yOffset) * doubleDestData.getWidth() + x + xOffset] = value / count;
                }
                minX = maxX;
                maxX = minX + pixelWidth;
                // xModCount adds up widthMod for each block, and when it reaches newWidth the next
                // block gets one extra column; yModCount does the same for rows below.
                if (xModCount >= newWidth) {
                    maxX += 1;
                    xModCount -= newWidth;
                }
                xModCount += widthMod;
                maxX = Math.min(getWidth(), maxX);
            }

            minY = maxY;
            maxY = minY + pixelHeight;
            if (yModCount >= newHeight) {
                maxY += 1;
                yModCount -= newHeight;
            }
            yModCount += heightMod;
            maxY = Math.min(getHeight(), maxY);
        }

        return doubleDestData;
    }

    @Override
    public ImageData createCrop(int offsetX, int offsetY, int cropWidth, int cropHeight) {
        // As in the byte version, the crop must lie inside the image or arraycopy throws.
        double[] newData = new double[cropWidth * cropHeight];
        for (int y = 0; y < cropHeight; y++) {
            System.arraycopy(data, (y + offsetY) * getWidth() + offsetX, newData, y * cropWidth, cropWidth);
        }
        return new DoubleImageData(cropWidth, cropHeight, newData);
    }

    @Override
    public int getPixelSize() {
        return PIXEL_SIZE;
    }

    @Override
    public boolean isFloatingData() {
        return true;
    }

    @Override
    public ByteBuffer getByteBuffer(CachedByteBuffer cachedBuffer, int x, int y, int tileWidth, int tileHeight) {
        double[] dataToCopy;
        if (x==0 && y==0 && tileWidth == getFullWidth() && tileHeight == getFullHeight()) {
            // The full-image case reads the live array; either way the doubles are then copied
            // into a new byte buffer.
            dataToCopy = data;
        } else {

            dataToCopy = new double[tileWidth * tileHeight];
            // Rows are clamped at the bottom edge, so a tile reaching below the image is left
            // partly empty.
            for (int j = 0; j < tileHeight && j < getFullHeight() - y; j++) {
                System.arraycopy(data, x + (y + j) * getFullWidth(), dataToCopy, j * tileWidth,
                        Math.min(getFullWidth() - x, tileWidth));// we lose the pixels on the right and left side
            }
        }
        ByteBuffer buffer;
        // A cached buffer is taken from cachedBuffer when one is given; either way it must hold 8
        // bytes per pixel.
        if(cachedBuffer!=null)
        	buffer= cachedBuffer.allocateByteBufferMemo(dataToCopy.length * Double.BYTES);
        else
        	buffer= ByteBuffer.allocate(dataToCopy.length * Double.BYTES);

        // Writing through the double view leaves the byte buffer's position at 0, so the caller
        // can read from the start; the byte order is the buffer's own, which is big-endian for
        // ByteBuffer.allocate.
        buffer.asDoubleBuffer().put(dataToCopy);
        return buffer;
    }

    @Override
    public Iterator<Number> iterator() {
        return new Iterator<Number>() {
            int index = -1;

            @Override
            public boolean hasNext() {
                return index + 1 < data.length;
            }

            @Override
            public Number next() {
                if (!hasNext())
                    throw new NoSuchElementException();
                index = index + 1;
                return getNumberValueImpl(index);
            }
        };
    }

    @Override
    public DoubleIterator doubleIterator() {
        return new DoubleIterator() {
            int index = -1;

            @Override
            public boolean hasNext() {
                return index + 1 < data.length;
            }

            @Override
            public double nextDouble() {
                if (!hasNext())
                    throw new NoSuchElementException();
                index = index + 1;
                return getDoubleValueImpl(index);
            }
        };
    }

    @Override
    public ByteBuffer getLineByteBuffer(int x, int y, int lineWidth) {
        double[] line = new double[lineWidth];
        // Unlike the byte version, an out-of-range line throws here instead of being printed and
        // zero-filled.
        System.arraycopy(data, x + y * getFullWidth(), line, 0, line.length);
        ByteBuffer buff = ByteBuffer.allocate(lineWidth * (BIT_DEPTH / 8));
        buff.asDoubleBuffer().put(line);
        return buff;
    }

    @Override
    void putInBuffer(ByteBuffer buffer, int x, int y) {
        // Writes 8 bytes at the buffer's current position and moves the position forward by 8.
        buffer.putDouble(data[x + y * getFullWidth()]);
    }

    @Override
    public <T> T visit(ImageDataVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    protected void putInBuffer(ImageDataPixelDestination dest, int destOffset, int x, int y) {
        dest.setDouble(destOffset, data[x + y * getFullWidth()]);
    }

    @Override
    public void copyTo(ImageDataPixelDestination dest, int x, int y, int width, int height) {
        // Same layout as the byte version: one bulk call for the whole image, otherwise one row
        // per call at destination offset j * width, clamped at the right and bottom edges.
        if (x == 0 && y == 0 && width == getFullWidth() && height == getFullHeight()) {
            dest.setDouble(0, data, 0, data.length);
        } else {
            for (int j = 0; j < height && j < getFullHeight() - y; j++) {
                dest.setDouble(j * width, data, x + (y + j) * getFullWidth(), Math.min(getFullWidth() - x, width));
            }
        }
    }
}
