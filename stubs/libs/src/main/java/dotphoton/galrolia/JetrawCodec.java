package dotphoton.galrolia;

/**
 * Stand-in for dotphoton.galrolia.JetrawCodec, the Jetraw image codec. Its methods stay native:
 * they are bound by the Jetraw plug-in library that JetrawLibrary loads, and that plug-in is not
 * here, so JetrawLibrary reports the codec as not available.
 */
public class JetrawCodec {

	public native void dpcoreInit();

	public native int performPreparation(short[] pixels, int pixelCount, String calibration, float factor);

	public native int performEncoding(short[] pixels, int width, int height, byte[] compressed);

	public native int performDecoding(byte[] compressed, int compressedLength, short[] decompressed, int decompressedLength);
}
