/*
 * Holds an 8-bit image as a flat row-major byte array and implements the SimpleImageData
 * operations on it: pixel reads and writes, copies, crops, tile and line export, and conversion to
 * ImageJ and JavaFX images. Each byte is read as an unsigned value from 0 to 255 through a 0xff
 * mask, while every write keeps only the low eight bits. Pixel (x, y) sits at index x + y * full
 * width, the layout the buffer and copy methods rely on. The constructors, getData, setData and
 * the full-image paths of getByteBuffer and copyTo use the array itself rather than a copy.
 */
package basicElement.mda.postAcquisition.imageData;

import basicElement.imageTreatment.LutSpecialInterval;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.CachedByteBuffer;
import basicElement.mda.postAcquisition.TaggedImage;

import ij.process.ByteProcessor;

import it.unimi.dsi.fastutil.doubles.DoubleIterator;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javafx.scene.image.Image;
import javafx.scene.image.WritableImage;

import org.json.JSONException;

import utils.Utilities;

public class ByteImageData extends SimpleImageData {

    private final static int PIXEL_SIZE = 1;

    byte[] data;

    public ByteImageData(TaggedImage taggedImage) throws JSONException {
        super(taggedImage.metadata);
        data = (byte[]) taggedImage.pixels;
    }

    /**
     * A null array is replaced by a zero-filled one of width * height bytes, so every later index
     * into data stays valid.
     */
    public ByteImageData(int width, int height, int bitDepth, byte[] data) {
        super(width, height, bitDepth);
        if (data != null)
            this.data = data;
        else
            this.data = new byte[width * height];
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    protected Image createFXImage(ScaleAndLut sal) {
        final int width = this.getWidth();
        final int height = this.getHeight();

        final WritableImage fxImage = new WritableImage(width, height);

        final javafx.scene.image.PixelWriter writer = fxImage.getPixelWriter();
        int[] lut = sal.getLut();
        // The special intervals are painted onto a copy of the LUT, so the LUT held by sal is left
        // untouched; indices past the LUT end are skipped.
        if (sal.hasSpecialInterval()) {
            lut = new int[lut.length];
            System.arraycopy(sal.getLut(), 0, lut, 0, lut.length);
            for (LutSpecialInterval interval : sal.getSpecialIntervals())
                for (int i = interval.getMin(); i <= interval.getMax() && i < lut.length; i++) {
                    lut[i] = interval.getColor();
                }
        }
        // With an indexed format each pixel byte is used as an index into the LUT, which turns the
        // 8-bit values straight into colours.
        final javafx.scene.image.PixelFormat<ByteBuffer> pixelFormat = javafx.scene.image.PixelFormat
                .createByteIndexedInstance(lut);
        writer.setPixels(0, 0, width, height, pixelFormat, data, 0, width);
        return fxImage;

    }

    @Override
    public void setData(Object data) {
        this.data = (byte[]) data;
    }

    @Override
    public int getIntValueImpl(int n) {
        // The mask reads the byte as unsigned, so a stored -1 comes back as 255.
        return 0xff & data[n];
    }

    @Override
    public void setIntValueImpl(int n, int value) {
        // Only the low eight bits are kept, so 300 is stored as 44 and read back as 44.
        data[n] = (byte) value;
    }

    @Override
    public ByteProcessor getImageProcessor() {
        return new ByteProcessor(getWidth(), getHeight(), data);
    }

    @Override
    public ByteImageData createCompatibleImageData(int width, int height) {
        return new ByteImageData(width, height, this.getBitDepth(), null);
    }

    @Override
    public ByteImageData copy() {
        // The data array is copied, so the copy and this image can then be changed independently.
        return new ByteImageData(getWidth(), getHeight(), getBitDepth(), Arrays.copyOf(data, data.length));
    }

    @Override
    public ImageData createCrop(int offsetX, int offsetY, int cropWidth, int cropHeight) {
        // The crop must lie inside the image; each output row is one arraycopy starting at
        // (offsetX, offsetY + y), and a crop past the edge makes arraycopy throw.
        byte[] newData = new byte[cropWidth * cropHeight];
        for (int y = 0; y < cropHeight; y++) {
            System.arraycopy(data, (y + offsetY) * getWidth() + offsetX, newData, y * cropWidth, cropWidth);
        }
        return new ByteImageData(cropWidth, cropHeight, getBitDepth(), newData);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // The hash combines the superclass hash with the pixel contents, which matches equals
        // below.
        int result = super.hashCode();
        result = prime * result + Arrays.hashCode(data);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        ByteImageData other = (ByteImageData) obj;
        return Arrays.equals(data, other.data);
    }

    @Override
    public int getPixelSize() {
        return PIXEL_SIZE;
    }

    /**
     * An index out of range yields 0 here rather than an exception.
     */
    @Override
    public Integer getNumberValueImpl(int n) {
        try {
            return 0xff & data[n];
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void setNumberValueImpl(int n, Number value) {
        data[n] = value.byteValue();
    }

    @Override
    public ByteBuffer getByteBuffer(CachedByteBuffer cachedBuffer, int x, int y, int tileWidth, int tileHeight) {
        byte[] dataToCopy;
        // For the whole image the live array is wrapped with no copy, and cachedBuffer is not used
        // on either path.
        if (x == 0 && y == 0 && tileWidth == getFullWidth() && tileHeight == getFullHeight()) {
            dataToCopy = data;
        } else {
            dataToCopy = new byte[tileWidth * tileHeight];
            // Rows stop at the bottom edge and each row is cut at the right edge; with full width
            // 100, x = 90 and tileWidth 32 only 10 bytes per row are copied and the other 22 stay
            // zero.
            for (int j = 0; j < tileHeight && j < getFullHeight() - y; j++) {
                // we lose the pixels on the right and left side
                int srcPos = x + (y + j) * getFullWidth();
                int destPos = j * tileWidth;
                int length = Math.min(getFullWidth() - x, tileWidth);
                System.arraycopy(data, srcPos, dataToCopy, destPos, length);
            }
        }
        return ByteBuffer.wrap(dataToCopy);
    }

    @Override
    public Iterator<Number> iterator() {
        return new Iterator<Number>() {
            // The index starts at -1 and next() steps it before reading, so the first call returns
            // element 0.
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
        byte[] line = new byte[lineWidth];
        try {
            // If the line runs past the array, the error is only printed and a zero-filled line of
            // lineWidth bytes is returned.
            System.arraycopy(data, x + y * getFullWidth(), line, 0, lineWidth);
        } catch (Exception e) {
            System.err.println("ByteImageData.getLineByteBuffer(" + Utilities.toString(x, y, lineWidth) + ") -> "
                    + getFullWidth() + " " + getFullHeight());
        }
        return ByteBuffer.wrap(line);
    }

    @Override
    void putInBuffer(ByteBuffer buffer, int x, int y) {
        // Writes a single byte at the buffer's current position and moves the position forward by
        // one.
        buffer.put(data[x + y * getFullWidth()]);
    }

    @Override
    protected void setDoubleValueImpl(int n, double value) {
        // A double becomes an int and then keeps its low eight bits, so 300.7 is stored as 44.
        data[n] = (byte) value;
    }

    @Override
    protected double getDoubleValueImpl(int n) {
        return 0xff & data[n];
    }

    @Override
    public <T> T visit(ImageDataVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Override
    protected void putInBuffer(ImageDataPixelDestination dest, int destOffset, int x, int y) {
        dest.setByte(destOffset, data[x + y * getFullWidth()]);
    }

    @Override
    public void copyTo(ImageDataPixelDestination dest, int x, int y, int width, int height) {
        // The whole image goes over in one bulk call; otherwise each row lands at destination
        // offset j * width, clamped at the right and bottom edges as in getByteBuffer.
        if (x == 0 && y == 0 && width == getFullWidth() && height == getFullHeight()) {
            dest.setByte(0, data, 0, data.length);
        } else {
            for (int j = 0; j < height && j < getFullHeight() - y; j++) {
                dest.setByte(j * width, data, x + (y + j) * getFullWidth(), Math.min(getFullWidth() - x, width));
            }
        }

    }
}
