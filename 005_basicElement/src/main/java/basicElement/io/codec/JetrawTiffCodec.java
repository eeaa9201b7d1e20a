/*
 * Compresses and decompresses 16-bit pixel slices with the Jetraw codec by converting between
 * ByteBuffer and short arrays. Each step is timed, and the timings are logged at trace level.
 */
package basicElement.io.codec;

import basicElement.mda.postAcquisition.dataProcessor.JetrawLibrary;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import java.nio.ByteBuffer;

public class JetrawTiffCodec implements TiffCodec {

    @Override
    public ByteBuffer compress(ByteBuffer data, int width, int height, int bytePerPixel) {
        long t0 = System.currentTimeMillis();
        short[] in = new short[width * height];
        long t1 = System.currentTimeMillis();
        // Reads width × height shorts from the buffer's current position, in the buffer's byte
        // order. It throws BufferUnderflowException if fewer shorts remain.
        data.asShortBuffer().get(in);
        long t2 = System.currentTimeMillis();
        // The output array holds width × height bytes, which is half the size of the 16-bit input.
        byte[] compressed = new byte[width * height];
        long t3 = System.currentTimeMillis();
        int compressedLength = JetrawLibrary.getJetrawCodec().performEncoding(in, width, height, compressed);
        long t4 = System.currentTimeMillis();
        //TODO In debug log ?
        Logger.log(ELogLevel.LOG_TRACE, "Compression " + (data.capacity() / 2) + " / " + (width * height) + " -> " + compressedLength);
        Logger.log(ELogLevel.LOG_TRACE, "\tAllocate short array     " + (t1 - t0) + "ms");
        Logger.log(ELogLevel.LOG_TRACE, "\tCopy data in short array " + (t2 - t1) + "ms");
        Logger.log(ELogLevel.LOG_TRACE, "\tAllocate result array    " + (t3 - t2) + "ms");
        Logger.log(ELogLevel.LOG_TRACE, "\tCompress                 " + (t4 - t3) + "ms");
        Logger.log(ELogLevel.LOG_TRACE, "\tTotal                    " + (t4 - t0) + "ms");
        // The result wraps only the encoded prefix: position 0, limit compressedLength, capacity
        // still width × height.
        return ByteBuffer.wrap(compressed, 0, compressedLength);
    }

    @Override
    public ByteBuffer decompress(ByteBuffer data, int width, int height, int bytePerPixel)  {
        long t0 = System.currentTimeMillis();
        // Passes the whole backing array to the codec regardless of position and limit. array()
        // requires a heap buffer, not a direct one.
        byte[] compressed = data.array();
        long t1 = System.currentTimeMillis();
        short[] decompressed = new short[width * height];
        long t2 = System.currentTimeMillis();
        JetrawLibrary.getJetrawCodec().performDecoding(compressed, compressed.length, decompressed, decompressed.length);
        long t3 = System.currentTimeMillis();
        //TODO Maybe directly try to dephase while writing the image
        ByteBuffer buffer = ByteBuffer.allocate(width * height * 2);
        long t4 = System.currentTimeMillis();
        buffer.asShortBuffer().put(decompressed);
        long t5 = System.currentTimeMillis();
        //TODO In debug log ?
        Logger.log(ELogLevel.LOG_TRACE, "Decompression");
        Logger.log(ELogLevel.LOG_TRACE, "\tGet compressed pixels " + (t1 - t0) + "ms");
        Logger.log(ELogLevel.LOG_TRACE, "\tAllocate short array  " + (t2 - t1) + "ms");
        Logger.log(ELogLevel.LOG_TRACE, "\tDecompress            " + (t3 - t2) + "ms");
        Logger.log(ELogLevel.LOG_TRACE, "\tAllocate res buffer   " + (t4 - t3) + "ms");
        Logger.log(ELogLevel.LOG_TRACE, "\tCopy result           " + (t5 - t4) + "ms");
        Logger.log(ELogLevel.LOG_TRACE, "\tTotal                 " + (t5 - t0) + "ms");
        return buffer;
    }


    @Override
    public short getCodecType() {
        // This is the value TiffCodec.getCodec maps to this class.
        return -17412;
    }

    @Override
    public String getName() {
        return "Jetraw";
    }

    @Override
    public double compressionRatio() {
        return 0.125d;
    }
}
