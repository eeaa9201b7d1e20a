package basicElement.io.codec;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.List;

/**
 * Interface defining compression of a slice in a tiff file.
 */
public interface TiffCodec {
    /**
     * Compress data for the tiff slice compression.
     *
     * @param data        Data to compress.
     * @param width       Width of the slice.
     * @param height      Height of the slice.
     * @param bytePerPixel Number of bytes per pixel.
     * @return A {@link ByteBuffer} containing the compressed data.
     */
    ByteBuffer compress(ByteBuffer data, int width, int height, int bytePerPixel);

    /**
     * Decompress data for tiff slice. We will directly return the decompressed data as a {@link ByteBuffer}.
     *
     * @param data        Data to decompress.
     * @param width       Width of the slice.
     * @param height      Height of the slice.
     * @param bytePerPixel Number of bytes per pixel.
     * @return A {@link ByteBuffer} containing the decompressed data.
     */
    ByteBuffer decompress(ByteBuffer data, int width, int height, int bytePerPixel);

    /**
     * @return The tiff compression tag value of this codec.
     */
    short getCodecType();

    /**
     * Maps a TIFF compression tag to a codec; any unknown value falls back to raw, so unsupported
     * data is read uncompressed rather than rejected.
     */
    static TiffCodec getCodec(short compression) {
        TiffCodec codec;
        switch (compression) {
            case 8: //Lib TIFF ZLib compression
                codec = new ZLibCodec();
                break;
            case -17412: //Jetraw compression
                codec = new JetrawTiffCodec();
                break;
            default:
            case 1: // No compression
                codec = new RawCodec();
                break;
        }
        return codec;
    }

    /**
     * Expected compressed size as a fraction of the raw size, 1 meaning no reduction.
     */
    double compressionRatio();

    String getName();

    /**
     * Jetraw is readable through getCodec but not offered here, so it is never proposed for
     * writing.
     */
    static List<TiffCodec> getAvailableCompressions(){
        return Arrays.asList(new RawCodec(), new ZLibCodec());
    }

    static List<Short> getAvailableCompressionIds(){
        // The ids are the TIFF tag values, in the same order as getAvailableCompressions.
        return getAvailableCompressions().stream().map(TiffCodec::getCodecType).toList();
    }
}
