/*
 * Adapts a ByteBuffer as a pixel destination, writing single values or array slices at absolute
 * positions so the buffer's position never moves; the buffer's byte order sets how multi-byte
 * values are stored.
 */
package basicElement.io;

import basicElement.mda.postAcquisition.imageData.ImageDataPixelDestination;

import java.nio.ByteBuffer;

public class ImageDataPixelDestinationByteBuffer implements ImageDataPixelDestination {

    private ByteBuffer buffer;

    public ImageDataPixelDestinationByteBuffer(ByteBuffer heapMem) {
        this.buffer = heapMem;
    }

    @Override
    public void setByte(int idx, byte b) {
        // In the single-value setters idx is a byte offset into the buffer.
        buffer.put(idx, b);
    }

    @Override
    public void setShort(int idx, short s) {
        buffer.putShort(idx, s);
    }

    @Override
    public void setFloat(int idx, float f) {
        buffer.putFloat(idx, f);
    }

    @Override
    public void setDouble(int idx, double d) {
        buffer.putDouble(idx, d);
    }

    @Override
    public void setByte(int idx, byte[] data, int offset, int length) {
        buffer.put(idx, data, offset, length);
    }

    @Override
    public void setShort(int idx, short[] data, int offset, int length) {
        // The view starts at the buffer's current position and counts in shorts, so idx is an
        // element index: idx 3 writes from byte 6 past that position.
        buffer.asShortBuffer().put(idx, data, offset, length);
    }

    @Override
    public void setFloat(int idx, float[] data, int offset, int length) {
        buffer.asFloatBuffer().put(idx, data, offset, length);
    }

    @Override
    public void setDouble(int idx, double[] data, int offset, int length) {
        buffer.asDoubleBuffer().put(idx, data, offset, length);
    }
}
