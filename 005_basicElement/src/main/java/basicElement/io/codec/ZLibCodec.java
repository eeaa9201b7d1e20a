/*
 * Compresses slices with a Deflater at BEST_SPEED and decompresses them with an Inflater into a
 * little-endian buffer of two bytes per pixel. Each call creates its own Deflater or Inflater and
 * releases it with end().
 */
package basicElement.io.codec;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Compression class using the Zlib compression at the fastest compression level.
 */
public class ZLibCodec implements TiffCodec {

    @Override
    public ByteBuffer compress(ByteBuffer data, int width, int height, int bytePerPixel) {
        long start = System.currentTimeMillis();
        Deflater deflater = new Deflater(Deflater.BEST_SPEED);
        // set inputs
        data.rewind();
        deflater.setInput(data);
        deflater.finish();

        ByteBuffer wrap;
        // The output starts at the input size and grows while deflate still needs more room.
        byte[] out = new byte[data.capacity()];
        int compressedSize = 0;
        while (!deflater.finished()) {
            // The array grows only once it is full. An empty input starts at length 0 and grows to
            // 0 × 2 + 1 = 1, and a full 1000-byte array grows to 2001.
            if (compressedSize == out.length) {
                out = Arrays.copyOf(out, out.length * 2 + 1);
            }
            compressedSize += deflater.deflate(out, compressedSize, out.length - compressedSize);
        }
        // end() releases the Deflater's native zlib memory right away instead of waiting for
        // garbage collection.
        deflater.end();


        wrap = ByteBuffer.wrap(out, 0, compressedSize);
        Logger.log(ELogLevel.LOG_TRACE, "Compress data : " + (System.currentTimeMillis() - start) + "ms");

        return wrap;
    }

    @Override
    public ByteBuffer decompress(ByteBuffer data, int width, int height, int bytePerPixel) {
        long start = System.currentTimeMillis();
        Inflater inflater = new Inflater();
        // The output is sized for 2 bytes per pixel and filled by a single inflate call.
        ByteBuffer decompressed = ByteBuffer.allocate(width * height * 2);
        decompressed.order(ByteOrder.LITTLE_ENDIAN);
        data.rewind();
        inflater.setInput(data);
        try {
            inflater.inflate(decompressed);
        } catch (DataFormatException e) {
            e.printStackTrace();
        }
        inflater.end();
        Logger.log(ELogLevel.LOG_TRACE, "Deompress data : " + (System.currentTimeMillis() - start) + "ms");
        return decompressed;
    }

    @Override
    public short getCodecType() {
        return 8; //ADOBE_DEFLATE
    }

    @Override
    public String getName() {
        return "ZLib";
    }

    @Override
    public double compressionRatio() {
        return 0.7d;
    }
}
