/*
 * Stores an RGB image as three separate byte planes, one per channel, each holding width*height
 * bytes. It implements RGBImageData's accessors on that layout. The planes are indexed by the
 * offset constants, so data[0] is blue, data[1] green and data[2] red, and pixel n is entry n in
 * each plane. Plane getters hand out the live arrays, while copy and crop build new ones. Exports
 * to buffers interleave the planes into red, green, blue triples.
 */
package basicElement.mda.postAcquisition.imageData;

import basicElement.io.CachedByteBuffer;
import basicElement.mda.postAcquisition.TaggedImage;

import it.unimi.dsi.fastutil.doubles.DoubleIterator;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.json.JSONException;

import utils.Utilities;

public class RGBSplitImageData extends RGBImageData {

	/**
	 * RGBImageData turns this into 4*3 = 12 bytes per pixel in memory and 3*3 = 9 on disk.
	 */
	private static final int CHANNEL_SIZE = 3;
	/**
	 * These are plane indices into data, not byte offsets within a pixel; they also match the
	 * chanNum values taken by the channel accessors.
	 */
	public static final int RED_OFFSET = 2;
	public static final int GREEN_OFFSET = 1;
	public static final int BLUE_OFFSET = 0;

	byte[][] data;

	public RGBSplitImageData(TaggedImage taggedImage) throws JSONException {
		super(taggedImage.metadata);
		setData(taggedImage.pixels);
	}

	public RGBSplitImageData(int width, int height, int bitDepth, byte[][] data) {
		super(width, height, bitDepth);
		// A null argument allocates three zero-filled planes; a given array is kept by reference.
		if (data != null)
			this.data = data;
		else
			this.data = new byte[3][width*height];
	}

	@Override
	public byte[][] getData() {
		return data;
	}

	@Override
	public void setData(Object data) {
		// Other types, including null, leave the current planes in place.
		if (data instanceof byte[][])
			this.data = (byte[][]) data;
		else if (data instanceof int[])
			this.data = convertIntRgbToByteRgb((int[]) data);
	}

	@Override
	public byte[] getRed() {
		// Returns the plane itself, so writes to the returned array change this image.
		return data[RED_OFFSET];
	}

	@Override
	public void setRed(Object red) {
		// Replaces the plane reference without checking its length; any non-byte[] argument is
		// ignored.
		if (red instanceof byte[])
			data[RED_OFFSET] = (byte[]) red;
	}

	@Override
	public byte[] getGreen() {
		return data[GREEN_OFFSET];
	}

	@Override
	public void setGreen(Object green) {
		if (green instanceof byte[])
			data[GREEN_OFFSET] = (byte[]) green;
	}

	@Override
	public byte[] getBlue() {
		return data[BLUE_OFFSET];
	}

	@Override
	public void setBlue(Object blue) {
		if (blue instanceof byte[])
			data[BLUE_OFFSET] = (byte[]) blue;
	}

	private static byte[][] convertIntRgbToByteRgb(int[] intPixels) {
		// Int pixel i yields entry i in each of the three planes, split by Utilities and cut to a
		// byte.
		byte[][] bytePixels = new byte[3][intPixels.length];
		for (int i = 0; i < intPixels.length; i++) {
			bytePixels[RED_OFFSET  ][i] = (byte) Utilities.getRed(  intPixels[i]);
			bytePixels[GREEN_OFFSET][i] = (byte) Utilities.getGreen(intPixels[i]);
			bytePixels[BLUE_OFFSET ][i] = (byte) Utilities.getBlue( intPixels[i]);
		}

		return bytePixels;
	}

	@Override
	public int getRed(int n) {
		return Byte.toUnsignedInt(data[RED_OFFSET][n]);
	}

	@Override
	public int getGreen(int n) {
		return Byte.toUnsignedInt(data[GREEN_OFFSET][n]);
	}

	@Override
	public int getBlue(int n) {
		return Byte.toUnsignedInt(data[BLUE_OFFSET][n]);
	}

	@Override
	public void setRed(int n, int value) {
		data[RED_OFFSET][n] = (byte) value;
	}

	@Override
	public void setGreen(int n, int value) {
		data[GREEN_OFFSET][n] = (byte) value;
	}

	@Override
	public void setBlue(int n, int value) {
		data[BLUE_OFFSET][n] = (byte) value;
	}

	@Override
	public RGBSplitImageData createCompatibleImageData(int width, int height) {
		return new RGBSplitImageData(width, height, getBitDepth(), new byte[3][height*width]);
	}

	@Override
	public RGBSplitImageData copy() {
		// Each channel array is copied so the copy does not share pixels with this image
		byte[][] dataCopy = new byte[data.length][];
		for (int i = 0; i < data.length; i++)
			dataCopy[i] = data[i] == null ? null : Arrays.copyOf(data[i], data[i].length);
		return new RGBSplitImageData(getWidth(), getHeight(), getBitDepth(), dataCopy);
	}

	@Override
	public ImageData createCrop(int offsetX, int offsetY, int cropWidth, int cropHeight) {
		// Each plane is cropped row by row; with image width 10, offsetX 2 and offsetY 3, crop row
		// 0 copies cropWidth bytes starting at plane index 3*10+2 = 32.
		byte[][] newData = new byte[3][cropWidth * cropHeight];

		for (int i=0; i<newData.length; i++)
			for (int y = 0; y < cropHeight; y++)
				System.arraycopy(data[i], (y + offsetY) * getWidth() + offsetX, newData[i], y * cropWidth , cropWidth);

		return new RGBSplitImageData(cropWidth, cropHeight, getBitDepth(), newData);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		RGBSplitImageData other = (RGBSplitImageData) obj;
		// deepEquals compares the planes element by element rather than by array identity.
		if (!Arrays.deepEquals(data, other.data))
			return false;
		return true;
	}

	@Override
	public ByteBuffer getByteBuffer(CachedByteBuffer cachedBuffer, int x, int y, int tileWidth, int tileHeight) {
		// Rows are clamped at the bottom edge, so a tile reaching below the image is left partly
		// empty.
		byte[] pix = new byte[tileWidth*tileHeight * 3];
		// idx advances three bytes per pixel without recomputation; this holds because columns are
		// not clamped, so each processed row writes exactly tileWidth pixels in tile row order.
		int idx = 0;
		for (int curY = y; curY < y+tileHeight && curY < getFullHeight(); curY++) {
			for (int curX = x; curX < x+tileWidth; curX++) {
				int n = curX + curY * getFullWidth();
				pix[idx 		] = data[RED_OFFSET  ][n];
				pix[idx + 1] = data[GREEN_OFFSET][n];
				pix[idx + 2] = data[BLUE_OFFSET ][n];
				idx += 3;
			}
		}
		return ByteBuffer.wrap(pix);
	}

	@Override
	public Iterator<Number> iterator() {
		return new Iterator<Number>() {
			int index = -1;

			@Override
			public boolean hasNext() {
				// The pixel count is taken from the blue plane, data[0], and each step yields the
				// largest channel of that pixel.
				return index + 1 < data[0].length;
			}

			@Override
			public Number next() {
				if (!hasNext()) throw new NoSuchElementException();
				index++;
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
				return index + 1 < data[0].length;
			}

			@Override
			public double nextDouble() {
				if (!hasNext()) throw new NoSuchElementException();
				index++;
				return getDoubleValueImpl(index);
			}

		};
	}

	@Override
	public ByteBuffer getLineByteBuffer(int x, int y, int lineWidth) {
		byte[] line = new byte[lineWidth*3];
		// Reads lineWidth consecutive pixels from (x, y) with the full width as stride,
		// interleaving them into red, green, blue order.
		int offset = x + y * getFullWidth();
		for (int n = 0; n < lineWidth; n++) {
			line[3*n + 0] = data[RED_OFFSET  ][offset+ n];
			line[3*n + 1] = data[GREEN_OFFSET][offset+ n];
			line[3*n + 2] = data[BLUE_OFFSET ][offset+ n];
		}
		return ByteBuffer.wrap(line);
	}

	@Override
	void putInBuffer(ByteBuffer buffer, int x, int y) {
		// Each call advances the buffer position by three bytes.
		int n = x + y * getFullWidth();
		buffer.put(data[RED_OFFSET  ][n]);
		buffer.put(data[GREEN_OFFSET][n]);
		buffer.put(data[BLUE_OFFSET ][n]);
	}

	@Override
	protected void putInBuffer(ImageDataPixelDestination dest, int destOffset, int x, int y) {
		int n = x + y * getFullWidth();
		dest.setByte(destOffset    , data[RED_OFFSET  ][n]);
		dest.setByte(destOffset + 1, data[GREEN_OFFSET][n]);
		dest.setByte(destOffset + 2, data[BLUE_OFFSET ][n]);
	}

	@Override
	protected Number getChannelNumberValueImpl(int chanNum, int n) {
		// chanNum indexes the plane directly: 0 blue, 1 green, 2 red.
		return Byte.toUnsignedInt(data[chanNum][n]);
	}

	@Override
	protected void setChannelIntValueImpl(int chanNum, int n, int value) {
		data[chanNum][n] = (byte) value;
	}	
	
	@Override
	protected void setChannelDoubleValueImpl(int chanNum, int n, double value) {
		// The double is truncated to int and then to its low 8 bits, so 300.7 becomes 300 and is
		// stored as 44.
		data[chanNum][n] = (byte) (int) value;
	}	

	@Override
	protected int getChannelIntValueImpl(int chanNum, int n) {
		return Byte.toUnsignedInt(data[chanNum][n]);
	}

	@Override
	protected double getChannelDoubleValueImpl(int chanNum, int n) {
		// Read unsigned, so a stored byte 0xFF yields 255.0 rather than a negative value.
		return Byte.toUnsignedInt(data[chanNum][n]);
	}
	
	@Override
	protected void setChannelNumberValueImpl(int chanNum, int n, Number value) {
		data[chanNum][n] = value.byteValue();
	}
	
	@Override
	public int getChannelSize() {
		return CHANNEL_SIZE;
	}
}
