/*
 * Holds an RGB image as three separate short planes of width*height values in row order, with
 * blue, green and red at plane indexes 0, 1 and 2. Values are stored as signed shorts but read
 * back as unsigned ints, so the range 0 to 65535 survives. Pixels arrive either as such planes or
 * as packed ints split on input; copies and crops build new planes, while the plane getters hand
 * out the live arrays.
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

public class RGB64SplitImageData extends RGBImageData {
	
	private static final int CHANNEL_SIZE = 2;

	public static final int RED_OFFSET = 2;
	public static final int GREEN_OFFSET = 1;
	public static final int BLUE_OFFSET = 0;

	/**
	 * data[c][n] is component c of pixel n, with n = x + y*width; a null array given to the
	 * width/height constructor is replaced by zero-filled planes.
	 */
	short[][] data;
	
	
	public RGB64SplitImageData(TaggedImage taggedImage) throws JSONException {
		super(taggedImage.metadata);
		// setData leaves data unchanged when pixels is neither short[][] nor int[], which on this
		// path leaves it null.
		this.setData(taggedImage.pixels);
	}

	public RGB64SplitImageData(int width, int height, int bitDepth, short[][] data) {
		super(width, height, bitDepth);
		if(data!=null)
			this.data = data;
		else
			this.data = new short[3][width*height];
	}

	@Override
	public short[][] getData(){
		return data;
	}

	@Override
	public void setData(Object data) {
		// A short[][] is adopted without copying, so later writes reach the caller's array.
		if(data instanceof short[][])
			this.data = (short[][]) data;
		else if(data instanceof int[])
			this.data = convertIntRgbToShortRgb((int[]) data);
	}
	
	/**
	 * Each packed int is split with the Utilities channel helpers, and each result is cast to
	 * short, keeping its low 16 bits.
	 */
	private static short[][] convertIntRgbToShortRgb(int[] intPixels) {
		short[][] bytePixels = new short[3][intPixels.length];
		for(int i = 0; i<intPixels.length;i++) {
			bytePixels[RED_OFFSET][i] = (short) Utilities.getRed(intPixels[i]);
			bytePixels[GREEN_OFFSET][i] = (short) Utilities.getGreen(intPixels[i]);
			bytePixels[BLUE_OFFSET][i] = (short) Utilities.getBlue(intPixels[i]);
		}
		return bytePixels;
	}

	@Override
	public int getRed(int n) {
		// Unsigned conversion makes a stored (short)0xFFFF read as 65535 rather than -1.
		return Short.toUnsignedInt(data[RED_OFFSET][n]);
	}

	@Override
	public int getGreen(int n) {
		return Short.toUnsignedInt(data[GREEN_OFFSET][n]);
	}

	@Override
	public int getBlue(int n) {
		return Short.toUnsignedInt(data[BLUE_OFFSET][n]);
	}

	@Override
	public void setRed(int n, int value) {
		// The cast keeps the low 16 bits, so 70000 is stored as 4464.
		data[RED_OFFSET][n] = (short) value;
	}

	@Override
	public void setGreen(int n, int value) {
		data[GREEN_OFFSET][n] = (short) value;
	}

	@Override
	public void setBlue(int n, int value) {
		data[BLUE_OFFSET][n] = (short) value;
	}

	@Override
	public RGB64SplitImageData createCompatibleImageData(int width, int height) {
		return new RGB64SplitImageData(width, height, getBitDepth(), new short[3][height * width]);
	}
	
	@Override
	public RGB64SplitImageData copy() {
		// Each plane is copied, so the copy shares no array with this image.
		short[][] newData = new short[data.length][];
		for(int i = 0; i<data.length;i++)
			newData[i] = Arrays.copyOf(data[i], data[i].length);
		return new RGB64SplitImageData(getWidth(), getHeight(), getBitDepth(), newData);
	}

	@Override
	public ImageData createCrop(int offsetX, int offsetY, int cropWidth, int cropHeight) {
		short[][] newData = new short[3][cropWidth*cropHeight];
		for(int i = 0; i<newData.length;i++){
			// Crop row y comes from source row y+offsetY starting at column offsetX: with width 10
			// and offset (2,3), crop row 0 copies cropWidth values from index 32.
			for(int y = 0; y< cropHeight;y++)
				System.arraycopy(data[i], (y+offsetY)*getWidth()+offsetX, newData[i], y*cropWidth, cropWidth);
		}
		return new RGB64SplitImageData(cropWidth, cropHeight,getBitDepth(), newData);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		RGB64SplitImageData other = (RGB64SplitImageData) obj;
		if (!Arrays.deepEquals(data, other.data))
			return false;
		return true;
	}

	@Override
	public ByteBuffer getByteBuffer(CachedByteBuffer cachedBuffer, int x, int y, int tileWidth, int tileHeight) {
		// Each pixel takes three shorts, 6 bytes, so a 4x2 tile needs 48 bytes; components go out
		// red, green, blue, the reverse of their plane indexes.
		ByteBuffer buffer = cachedBuffer.allocateByteBufferMemo(tileWidth * tileHeight * 3 * Short.BYTES);
		for(int curY = y; curY<y+tileHeight; curY++){
			for(int curX = x; curX<x+tileWidth; curX++){
				// The index uses the full width, so tiles are addressed in the coordinates of the
				// whole image. Rows below the image are written as zeros.
				int n = curX+curY*getFullWidth();
				boolean inside = curY < getFullHeight();
				buffer.putShort(inside ? data[RED_OFFSET][n] : 0);
				buffer.putShort(inside ? data[GREEN_OFFSET][n] : 0);
				buffer.putShort(inside ? data[BLUE_OFFSET][n] : 0);
			}
		}
		return buffer;
	}

	
	
	
	@Override
	public Iterator<Number> iterator() {
		return new Iterator<Number>() {
			// index marks the last returned pixel, so it starts at -1 and hasNext tests index+1
			// against the plane length.
			int index = -1;	
			
			@Override
			public boolean hasNext() {
				return index+1<data[0].length;
			}

			@Override
			public Number next() {
				if(!hasNext())
					throw new NoSuchElementException();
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
				return index+1<data[0].length;
			}

			@Override
			public double nextDouble() {
				if(!hasNext())
					throw new NoSuchElementException();
				index++;
				return getDoubleValueImpl(index);
			}
		};
	}
	
	@Override
	public ByteBuffer getLineByteBuffer(int x, int y, int lineWidth) {
		// Uses a freshly allocated buffer rather than a cached one; the run starts at pixel x +
		// y*fullWidth, so in a width-10 image x=2, y=1 starts at pixel 12.
		ByteBuffer buffer = ByteBuffer.allocate(lineWidth * 3 * Short.BYTES);
		int offset = x+y*getFullWidth();
		for(int n = 0; n<lineWidth; n++){
			buffer.putShort(data[RED_OFFSET][offset+n]);
			buffer.putShort(data[GREEN_OFFSET][offset+n]);
			buffer.putShort(data[BLUE_OFFSET][offset+n]);
		}
		return buffer;
	}

	@Override
	void putInBuffer(ByteBuffer buffer, int x, int y) {
		// Appends red, green and blue at the buffer's current position, advancing it by 6 bytes.
		int n = x+y*getFullWidth();
		buffer.putShort(data[RED_OFFSET][n]);
		buffer.putShort(data[GREEN_OFFSET][n]);
		buffer.putShort(data[BLUE_OFFSET][n]);
	}
	
	@Override
	protected void putInBuffer(ImageDataPixelDestination dest, int destOffset, int x, int y) {
		int n = x+y*getFullWidth();
		// The components go to consecutive slots destOffset, destOffset+1 and destOffset+2 in red,
		// green, blue order.
		dest.setShort(destOffset, data[RED_OFFSET][n]);
		dest.setShort(destOffset + 1, data[GREEN_OFFSET][n]);
		dest.setShort(destOffset + 2, data[BLUE_OFFSET][n]);
	}

	@Override
	protected Number getChannelNumberValueImpl(int chanNum, int n) {
		// chanNum indexes the planes directly, so channel 0 is blue and channel 2 is red.
		return Short.toUnsignedInt(data[chanNum][n]);
	}

	@Override
	protected void setChannelIntValueImpl(int chanNum, int n, int value) {
		data[chanNum][n] = (short) value;
	}

	@Override
	protected int getChannelIntValueImpl(int chanNum, int n) {
		return Short.toUnsignedInt(data[chanNum][n]);
	}
	
	@Override
	protected void setChannelNumberValueImpl(int chanNum, int n, Number value) {
		data[chanNum][n] = value.shortValue();
	}
	
	@Override
	public int getChannelSize() {
		return CHANNEL_SIZE;
	}

	@Override
	public short[] getRed() {
		// Returns the live plane, not a copy: writes to the returned array change this image.
		return data[RED_OFFSET];
	}

	@Override
	public void setRed(Object red) {
		// Only a short[] replaces the plane reference; any other argument is ignored.
		if(red instanceof short[])
			data[RED_OFFSET] = (short[]) red;
	}

	@Override
	public short[] getGreen() {
		return data[GREEN_OFFSET];
	}

	@Override
	public void setGreen(Object green) {
		if(green instanceof short[])
			data[GREEN_OFFSET] = (short[]) green;
	}

	@Override
	public short[] getBlue() {
		return data[BLUE_OFFSET];
	}

	@Override
	public void setBlue(Object blue) {
		if(blue instanceof short[])
			data[BLUE_OFFSET] = (short[]) blue;
	}

	

	
}
