/*
 * Stores an RGB image as one byte array with four bytes per pixel: blue at byte 0, green at byte 1
 * and red at byte 2. It implements the channel accessors declared by RGBImageData on that layout.
 * Pixel n occupies bytes 4n to 4n+3, so every accessor, crop, copy and export computes 4*n plus a
 * channel offset. Input arrives either as an interleaved byte array or as ints split into
 * channels. Exports to buffers reorder each pixel into red, green, blue triples of three bytes.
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

public class RGBAMergedImageData extends RGBImageData {

	/**
	 * One byte per channel value, which RGBImageData uses to size pixels: 4*1 = 4 bytes in memory
	 * and 3*1 = 3 on disk.
	 */
	private static final int CHANNEL_SIZE = 1;
	/**
	 * Byte offsets inside a 4-byte pixel; for pixel 5, red is data[22], green data[21] and blue
	 * data[20].
	 */
	public static final int RED_OFFSET = 2;
	public static final int GREEN_OFFSET = 1;
	public static final int BLUE_OFFSET = 0;
	
	byte[] data;

	public RGBAMergedImageData(TaggedImage taggedImage) throws JSONException {
		super(taggedImage.metadata);
		setData(taggedImage.pixels);
	}

	public RGBAMergedImageData(int width, int height, int bitDepth, byte[] data) {
		super(width, height, bitDepth);
		// A null array yields a zero-filled buffer of 4*width*height bytes; a given array is kept
		// by reference.
		if (data != null)
			this.data = data;
		else
			this.data = new byte[4*width*height];
	}

	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public void setData(Object data) {
		// Any other type, including null, is ignored and the current data stays.
		if (data instanceof byte[])
			this.data = (byte[]) data;
		else if (data instanceof int[])
			this.data = convertIntRgbToByteRgb((int[]) data);
	}

	/**
	 * The fourth byte of each pixel is never written, so it stays zero from allocation.
	 */
	public static byte[] convertIntRgbToByteRgb(int[] intPixels) {
		byte[] bytePixels = new byte[intPixels.length * 4];
		for (int i = 0; i < intPixels.length; i++) {
			bytePixels[4*i + RED_OFFSET] =  (byte) Utilities.getRed(intPixels[i]);
			bytePixels[4*i + GREEN_OFFSET] = (byte) Utilities.getGreen(intPixels[i]);
			bytePixels[4*i + BLUE_OFFSET] =  (byte) Utilities.getBlue(intPixels[i]);
		}
			
		return bytePixels;
	}

	@Override
	public int getRed(int n) {
		return Byte.toUnsignedInt(data[4*n + RED_OFFSET]);
	}

	@Override
	public int getGreen(int n) {
		return Byte.toUnsignedInt(data[4*n + GREEN_OFFSET]);
	}

	@Override
	public int getBlue(int n) {
		return Byte.toUnsignedInt(data[4*n + BLUE_OFFSET]);
	}

	@Override
	public void setRed(int n, int value) {
		// Only the low 8 bits of value are kept, so 256 stores 0 and 300 stores 44.
		data[4*n + RED_OFFSET] = (byte) value;
	}

	@Override
	public void setGreen(int n, int value) {
		data[4*n + GREEN_OFFSET] = (byte) value;
	}

	@Override
	public void setBlue(int n, int value) {
		data[4*n + BLUE_OFFSET] = (byte) value;
	}

	@Override
	public RGBAMergedImageData createCompatibleImageData(int width, int height) {
		return new RGBAMergedImageData(width, height, getBitDepth(), new byte[4*height*width]);
	}

	@Override
	public RGBAMergedImageData copy() {
		// The copied array keeps width, height and bit depth, so the copy shares no pixels with
		// this image.
		return new RGBAMergedImageData(getWidth(), getHeight(), getBitDepth(), Arrays.copyOf(data, data.length));
	}

	@Override
	public ImageData createCrop(int offsetX, int offsetY, int cropWidth, int cropHeight) {
		// Each crop row is one contiguous run of 4*cropWidth bytes; with image width 10, offsetX 2
		// and offsetY 3, row 0 starts at source byte 4*(3*10+2) = 128.
		byte[] newData = new byte[4 * cropWidth * cropHeight];

		for (int y = 0; y < cropHeight; y++)
			System.arraycopy(data, 4 * ((y + offsetY) * getWidth() + offsetX), newData, 4 * (y * cropWidth) , 4 * cropWidth);

		return new RGBAMergedImageData(cropWidth, cropHeight, getBitDepth(), newData);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// super.equals decides the shared attributes first; only then are the class and every byte
		// of the pixel array compared.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		RGBAMergedImageData other = (RGBAMergedImageData) obj;
		if (!Arrays.equals(data, other.data))
			return false;
		return true;
	}

	@Override
	public ByteBuffer getByteBuffer(CachedByteBuffer cachedBuffer, int x, int y, int tileWidth, int tileHeight) {
		// Output is three bytes per pixel in red, green, blue order, dropping the fourth stored
		// byte; tile positions beyond the image width or height are skipped and stay zero.
		byte[] pix = new byte[tileWidth*tileHeight * 3];
		for (int curY = y; curY < y+tileHeight && curY < getHeight(); curY++) {
			for (int curX = x; curX < x+tileWidth && curX < getWidth(); curX++) {
				int n = (curX + curY * getFullWidth()) * 4;
				// idx is relative to the tile origin, so in a tile 4 pixels wide, pixel (x+1, y+1)
				// lands at ((1 + 1*4) * 3) = 15.
				int idx = ((curX - x) + (curY - y) * (tileWidth)) * 3;
				pix[idx 	] = data[n + RED_OFFSET];
				pix[idx + 1] = data[n + GREEN_OFFSET];
				pix[idx + 2] = data[n + BLUE_OFFSET];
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
				// Iteration covers data.length/4 pixels in storage order, each yielding the
				// largest of its three channels through getNumberValueImpl.
				return index + 1 < data.length/4;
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
				return index + 1 < data.length/4;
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
		
		// Starts at pixel (x, y) with the full width as row stride and reads lineWidth consecutive
		// pixels, reordering each from stored blue, green, red to red, green, blue.
		int offset = (x + y * getFullWidth()) * 4;
		
		for (int n = 0; n < lineWidth; n++) {
			line[3*n + 0] = data[offset+ 4*n + RED_OFFSET  ];
			line[3*n + 1] = data[offset+ 4*n + GREEN_OFFSET];
			line[3*n + 2] = data[offset+ 4*n + BLUE_OFFSET ];
		}
		return ByteBuffer.wrap(line);
	}

	@Override
	void putInBuffer(ByteBuffer buffer, int x, int y) {
		// Relative puts advance the buffer position by three bytes per call, so callers looping
		// over pixels fill consecutive triples.
		int n = (x + y * getFullWidth()) * 4;
		buffer.put(data[n + RED_OFFSET]);
		buffer.put(data[n + GREEN_OFFSET]);
		buffer.put(data[n + BLUE_OFFSET]);
	}

	@Override
	protected void putInBuffer(ImageDataPixelDestination dest, int destOffset, int x, int y) {
		int n = (x + y * getFullWidth()) * 4;
		dest.setByte(destOffset, data[n + RED_OFFSET]);
		dest.setByte(destOffset + 1, data[n + GREEN_OFFSET]);
		dest.setByte(destOffset + 2, data[n + BLUE_OFFSET]);
	}

	@Override
	protected Number getChannelNumberValueImpl(int chanNum, int n) {
		// chanNum is added directly as a byte offset, so 0 selects blue, 1 green and 2 red,
		// matching the offset constants.
		return Byte.toUnsignedInt(data[4*n + chanNum]);
	}

	@Override
	protected void setChannelIntValueImpl(int chanNum, int n, int value) {
		data[4*n + chanNum] = (byte) value;
	}

	@Override
	protected int getChannelIntValueImpl(int chanNum, int n) {
		return Byte.toUnsignedInt(data[4*n + chanNum]);
	}

	@Override
	protected void setChannelNumberValueImpl(int chanNum, int n, Number value) {
		data[4*n + chanNum] = value.byteValue();
	}
	
	@Override
	public int getChannelSize() {
		return CHANNEL_SIZE;
	}

	@Override
	public byte[] getRed() {
		// By default all channels are stored in a single array,
		// so the channels need to be copied to separate arrays.
		byte[] red = new byte[data.length/4];
		for (int i=0; i < red.length; i++)
			red[i] = data[4*i + RED_OFFSET];
		return red;
	}

	@Override
	public void setRed(Object red) {
		if (red instanceof byte[]) {
			byte[] redByte = (byte[]) red;
			// Only redByte.length pixels are overwritten, starting at pixel 0; a shorter array
			// leaves the rest unchanged, and any non-byte[] argument is ignored.
			for (int i=0; i < redByte.length; i++)
				data[4*i + RED_OFFSET] = redByte[i];
		}
	}

	@Override
	public byte[] getGreen() {
		// By default all channels are stored in a single array,
		// so the channels need to be copied to separate arrays.
		byte[] green = new byte[data.length/4];
		for (int i=0; i < green.length; i++)
			green[i] = data[4*i + GREEN_OFFSET];
		return green;
	}

	@Override
	public void setGreen(Object green) {
		if (green instanceof byte[]) {
			byte[] greenByte = (byte[]) green;
			// Follows the same rule as setRed(Object): the length of the argument decides how many
			// pixels change.
			for (int i=0; i < greenByte.length; i++)
				data[4*i + GREEN_OFFSET] = greenByte[i];
		}
	}

	@Override
	public byte[] getBlue() {
		// By default all channels are stored in a single array,
		// so the channels need to be copied to separate arrays.
		byte[] blue = new byte[data.length/4];
		for (int i=0; i < blue.length; i++)
			blue[i] = data[4*i + BLUE_OFFSET];
		return blue;
	}

	@Override
	public void setBlue(Object blue) {
		if (blue instanceof byte[]) {
			byte[] blueByte = (byte[]) blue;
			for (int i=0; i < blueByte.length; i++)
				data[4*i + BLUE_OFFSET] = blueByte[i];
		}
	}
}
