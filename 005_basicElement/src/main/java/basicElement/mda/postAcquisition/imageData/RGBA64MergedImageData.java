/*
 * Holds an RGBA image in one short array with four consecutive values per pixel: blue, green, red,
 * then a fourth slot that the long[] conversion leaves zero. Values are stored as signed shorts
 * and read back as unsigned ints. Byte-buffer and destination exports write only red, green and
 * blue, three shorts per pixel. The per-colour getters build fresh arrays and the setters copy
 * into the interleaved array, so the plane arrays they return or take are not shared with data.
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

/**
 * {@link ImageData} for RGBA images in 64 bits with the channels of each pixel merged like this:
 * <p>
 * <code> blue[0]->green[0]->red[0]->alpha[0]->blue[1]->green[1]->red[1]->alpha[1]->........ </code>
 *
 */
public class RGBA64MergedImageData extends RGBImageData {
	
	private static final int CHANNEL_SIZE = 3; // there is an empty alpha channel here

	public static final int RED_OFFSET = 2;
	public static final int GREEN_OFFSET = 1;
	public static final int BLUE_OFFSET = 0;

	/**
	 * Pixel n occupies data[4n] to data[4n+3]; a null array given to the width/height constructor
	 * becomes 4*width*height zeros.
	 */
	short[] data;
	
	
	public RGBA64MergedImageData(TaggedImage taggedImage) throws JSONException {
		super(taggedImage.metadata);
		this.setData(taggedImage.pixels);
	}

	public RGBA64MergedImageData(int width, int height, int bitDepth, short[] data) {
		super(width, height, bitDepth);
		if(data!=null)
			this.data = data;
		else
			this.data = new short[4*width*height];
	}

	@Override
	public short[] getData(){
		return data;
	}

	@Override
	public void setData(Object data) {
		// A short[] is adopted without copying, a long[] is converted, and anything else leaves
		// data as it was.
		if(data instanceof short[])
			this.data = (short[]) data;
		else if(data instanceof long[])
			this.data = convertLongRgbToShortRgb((long[]) data);
	}
	
	/**
	 * Output is four times the input length; pixel 2's red lands at 4*2+2 = 10, and the fourth
	 * slot of each pixel stays zero.
	 */
	public static short[] convertLongRgbToShortRgb(long[] longPixels) {
		short[] bytePixels = new short[longPixels.length*4];
		for(int i = 0; i<longPixels.length;i++) {
			bytePixels[4*i+RED_OFFSET] = (short) Utilities.getRed(longPixels[i]);
			bytePixels[4*i+GREEN_OFFSET] = (short) Utilities.getGreen(longPixels[i]);
			bytePixels[4*i+BLUE_OFFSET] = (short) Utilities.getBlue(longPixels[i]);
		}
		return bytePixels;
	}

	@Override
	public int getRed(int n) {
		// Unsigned conversion makes (short)0xFFFF read as 65535, not -1.
		return Short.toUnsignedInt(data[4*n+RED_OFFSET]);
	}

	@Override
	public int getGreen(int n) {
		return Short.toUnsignedInt(data[4*n+GREEN_OFFSET]);
	}

	@Override
	public int getBlue(int n) {
		return Short.toUnsignedInt(data[4*n+BLUE_OFFSET]);
	}

	@Override
	public void setRed(int n, int value) {
		// The cast keeps only the low 16 bits of value.
		data[4*n+RED_OFFSET] = (short) value;
	}

	@Override
	public void setGreen(int n, int value) {
		data[4*n+GREEN_OFFSET] = (short) value;
	}

	@Override
	public void setBlue(int n, int value) {
		data[4*n+BLUE_OFFSET] = (short) value;
	}

	@Override
	public RGBA64MergedImageData createCompatibleImageData(int width, int height) {
		return new RGBA64MergedImageData(width, height, getBitDepth(), new short[4*height * width]);
	}
	
	@Override
	public RGBA64MergedImageData copy() {
		return new RGBA64MergedImageData(getWidth(), getHeight(), getBitDepth(), Arrays.copyOf(data, data.length));
	}

	@Override
	public ImageData createCrop(int offsetX, int offsetY, int cropWidth, int cropHeight) {
		short[] newData = new short[4*cropWidth*cropHeight];
		// Each crop row is 4*cropWidth shorts starting at source pixel (y+offsetY)*width+offsetX:
		// with width 10 and offset (2,3), crop row 0 starts at short 4*32 = 128.
		for(int y = 0; y< cropHeight;y++)
			System.arraycopy(data, 4*((y+offsetY)*getWidth()+offsetX), newData, 4*(y*cropWidth), 4*(cropWidth));
		return new RGBA64MergedImageData(cropWidth, cropHeight,getBitDepth(), newData);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		RGBA64MergedImageData other = (RGBA64MergedImageData) obj;
		if (!Arrays.equals(data, other.data))
			return false;
		return true;
	}

	@Override
	public ByteBuffer getByteBuffer(CachedByteBuffer cachedBuffer, int x, int y, int tileWidth, int tileHeight) {
		ByteBuffer buffer;
		int buffSize = tileWidth * tileHeight * 3 * Short.BYTES;
		// A null cachedBuffer falls back to a plain heap buffer; either way the size is 6 bytes
		// per pixel, since the fourth slot is not written.
		if(cachedBuffer==null)
			buffer = ByteBuffer.allocate(buffSize);
		else
			buffer = cachedBuffer.allocateByteBufferMemo(buffSize);
		for(int curY = y; curY<y+tileHeight; curY++){
			for(int curX = x; curX<x+tileWidth; curX++){
				int n = (curX+curY*getFullWidth())*4;
				// Pixels whose interleaved index lies past the array end give three zero shorts:
				// in a 4x4 image (64 shorts) pixel (1,4) has n = (1+16)*4 = 68 and is zero-filled.
				if(n>=data.length) {
					buffer.putShort((short) 0);
					buffer.putShort((short) 0);
					buffer.putShort((short) 0);
				}else {
					// Components are written red, green, blue, the reverse of their order inside
					// data.
					buffer.putShort(data[n+RED_OFFSET]);
					buffer.putShort(data[n+GREEN_OFFSET]);
					buffer.putShort(data[n+BLUE_OFFSET]);
				}
			}
		}
		return buffer;
	}

	
	
	
	@Override
	public Iterator<Number> iterator() {
		return new Iterator<Number>() {
			int index = -1;	
			
			@Override
			public boolean hasNext() {
				// The pixel count is data.length/4; index starts at -1 and marks the last returned
				// pixel.
				return index+1<data.length/4;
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
				return index+1<data.length/4;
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
		// Fresh buffer of three shorts per pixel, read from pixel x + y*fullWidth onward with the
		// fourth slot of each pixel skipped.
		ByteBuffer buffer = ByteBuffer.allocate(lineWidth * 3 * Short.BYTES);
		int offset = (x+y*getFullWidth())*4;
		for(int n = 0; n<lineWidth; n++){
			buffer.putShort(data[offset+4*n+RED_OFFSET]);
			buffer.putShort(data[offset+4*n+GREEN_OFFSET]);
			buffer.putShort(data[offset+4*n+BLUE_OFFSET]);
		}
		return buffer;
	}

	@Override
	void putInBuffer(ByteBuffer buffer, int x, int y) {
		int n = (x+y*getFullWidth())*4;
		buffer.putShort(data[n+RED_OFFSET]);
		buffer.putShort(data[n+GREEN_OFFSET]);
		buffer.putShort(data[n+BLUE_OFFSET]);
	}
	
	@Override
	protected void putInBuffer(ImageDataPixelDestination dest, int destOffset, int x, int y) {
		int n = (x+y*getFullWidth())*4;
		// Red, green and blue go to destOffset, destOffset+1 and destOffset+2; the fourth slot is
		// not written.
		dest.setShort(destOffset, data[n+RED_OFFSET]);
		dest.setShort(destOffset+1, data[n+GREEN_OFFSET]);
		dest.setShort(destOffset+2, data[n+BLUE_OFFSET]);
	}

	@Override
	protected Number getChannelNumberValueImpl(int chanNum, int n) {
		// chanNum is an offset inside the pixel's four values, so 0 is blue, 2 is red and 3
		// reaches the fourth slot.
		return Short.toUnsignedInt(data[4*n+chanNum]);
	}

	@Override
	protected void setChannelIntValueImpl(int chanNum, int n, int value) {
		data[4*n+chanNum] = (short) value;
	}

	@Override
	protected int getChannelIntValueImpl(int chanNum, int n) {
		return Short.toUnsignedInt(data[4*n+chanNum]);
	}
	
	@Override
	protected void setChannelNumberValueImpl(int chanNum, int n, Number value) {
		data[4*n+chanNum] = value.shortValue();
	}
	
	@Override
	public int getChannelSize() {
		return CHANNEL_SIZE;
	}

	@Override
	public short[] getRed() {
		// Builds a new array, so changes to the result do not reach the image.
		short[] red = new short[data.length/4];
		for(int i = 0; i<red.length;i++)
			red[i] = data[4*i+RED_OFFSET];
		return red;
	}

	@Override
	public void setRed(Object red) {
		// Only a short[] is accepted; its length bounds the loop, so a shorter array updates only
		// the first pixels.
		if(red instanceof short[]) {
			short[] redShort = (short[]) red;
			for(int i = 0; i<redShort.length;i++)
				data[4*i+RED_OFFSET] = redShort[i];
		}
	}

	@Override
	public short[] getGreen() {
		short[] green = new short[data.length/4];
		for(int i = 0; i<green.length;i++)
			green[i] = data[4*i+GREEN_OFFSET];
		return green;
	}

	@Override
	public void setGreen(Object green) {
		if(green instanceof short[]) {
			short[] greenShort = (short[]) green;
			for(int i = 0; i<greenShort.length;i++)
				data[4*i+GREEN_OFFSET] = greenShort[i];
		}
	}

	@Override
	public short[] getBlue() {
		short[] blue = new short[data.length/4];
		for(int i = 0; i<blue.length;i++)
			blue[i] = data[4*i+BLUE_OFFSET];
		return blue;
	}

	@Override
	public void setBlue(Object blue) {
		if(blue instanceof short[]) {
			short[] blueShort = (short[]) blue;
			for(int i = 0; i<blueShort.length;i++)
				data[4*i+BLUE_OFFSET] = blueShort[i];
		}
	}
}
