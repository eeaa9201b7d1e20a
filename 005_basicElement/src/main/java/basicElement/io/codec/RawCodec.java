/*
 * Passes slice data through unchanged, as the uncompressed TIFF codec.
 */
package basicElement.io.codec;

import java.nio.ByteBuffer;

/**
 * No compression implementation of {@link TiffCodec}.
 */
public class RawCodec implements TiffCodec {
    @Override
    public ByteBuffer compress(ByteBuffer data, int width, int height, int bytePerPixel) {
        // Returns the same buffer instance, so its position and limit stay shared with the caller.
        return data;
    }

    @Override
    public ByteBuffer decompress(ByteBuffer data, int width, int height, int bytePerPixel) {
        return data;
    }

    @Override
    public short getCodecType() {
        // TiffCodec.getCodec maps this value to this class, and it falls back to this class for
        // any unknown tag.
        return 1;
    }

    @Override
    public String getName() {
        return "Raw";
    }

    @Override
    public double compressionRatio() {
        return 1d;
    }
}
