/*
 * Holds a 16-bit grayscale image as a short array. Its values are read as unsigned, from 0 to
 * 65535. It implements the element accessors that the base class calls after mapping an index,
 * along with copies, crops, byte-buffer exports and iterators. Rendering to a JavaFX image takes
 * one of two paths. Without special intervals, each pixel becomes a byte index into the full LUT.
 * That byte array is kept behind a weak reference and reused while the contrast and threshold
 * settings match. With special intervals, each pixel is colored one at a time. Every write path
 * clears validCache, so the next render rebuilds the byte array.
 */
package basicElement.mda.postAcquisition.imageData;

import basicElement.imageTreatment.LutSpecialInterval;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.CachedByteBuffer;
import basicElement.mda.postAcquisition.TaggedImage;

import ij.process.ShortProcessor;

import it.unimi.dsi.fastutil.doubles.DoubleIterator;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javafx.scene.image.Image;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

import org.json.JSONException;

public class ShortImageData extends SimpleImageData {

	/**
	 * Byte-indexed pixels from one render, stored with the contrast and threshold settings that
	 * produced them, so a later render can tell whether they can be reused.
	 */
	private static class ImageAndLut {
		byte[] pixels;
		double contrastMin, contrastMax, thresholdMin, thresholdMax;
		private boolean specialInterval;

		public ImageAndLut(byte[] pixels, ScaleAndLut lut) {
			this.pixels = pixels;
			contrastMin = lut.getConstrastMin();
			contrastMax = lut.getConstrastMax();
			thresholdMin = lut.getThresholdMin();
			thresholdMax = lut.getThresholdMax();
			this.specialInterval = lut.hasSpecialInterval();
		}

		/**
		 * Reuse needs an exact match on all four doubles, and neither the stored settings nor the
		 * new ones may use special intervals.
		 */
		public boolean isCompatible(ScaleAndLut otherLut) {
			return contrastMin == otherLut.getConstrastMin() && contrastMax == otherLut.getConstrastMax() && thresholdMin == otherLut.getThresholdMin()
					&& thresholdMax == otherLut.getThresholdMax() && !otherLut.hasSpecialInterval() && !this.specialInterval;
		}
	}

	////////
	// Atributs //
	////////

	private Reference<ImageAndLut> imageRef;
	/**
	 * Cleared by every setter. When it is false, the weak reference is ignored even if it still
	 * holds an array, because the pixel values may have changed since that array was built.
	 */
	private boolean validCache = false;
	short[] data;

	////////////////
	// CONSTRUCTOR //
	////////////////

	public ShortImageData(TaggedImage taggedImage) throws JSONException {
		super(taggedImage.metadata);

		// Dimensions and bit depth come from the metadata through the base class. The pixel object
		// must be a short array, or the cast throws ClassCastException.
		this.data = (short[]) taggedImage.pixels;
	}

	public ShortImageData(int width, int height, int bitDepth, short[] data) {
		super(width, height, bitDepth);

		if (data != null) {
			this.data = data;
			// A size mismatch only prints a warning, and the given array is kept as it is.
			if (width * height != data.length)
				System.err.println("Imcompatible parameter : " + width + " " + height + " " + data.length);
		} else
			this.data = new short[width * height];
	}

	////////////
	// METHOD //
	////////////

	/**
	 * @return An array of shorts contained in the imageData
	 */
	@Override
	public short[] getData() {
		return data;
	}

	@Override
	protected Image createFXImage(ScaleAndLut sal) {
		WritableImage fxImage = new WritableImage(getWidth(), getHeight());
		PixelWriter writer = fxImage.getPixelWriter();

		int[] basicLut = sal.getFullLut();
		
		
		// Each LUT fraction is scaled to the native maximum 2^bitDepth - 1 and truncated. For
		// example, at 12 bits (4095), contrast 0.0 to 0.5 gives minContrast 0, maxContrast 2047
		// and amplitude 2047.
		int minThreshold = (int)(((1 << getBitDepth())-1) * sal.getThresholdMin());
		int maxThreshold = (int)(((1 << getBitDepth())-1) * sal.getThresholdMax());
		int minContrast = (int)(((1 << getBitDepth())-1) * sal.getConstrastMin());
		int maxContrast = (int)(((1 << getBitDepth())-1) * sal.getConstrastMax());
		int amplitude = (int)(((1 << getBitDepth())-1) * (sal.getConstrastMax()-sal.getConstrastMin()));
		int nativeAmplitude = ((1 << getBitDepth())-1);
		
		// Keeps the divisions below from dividing by zero when the contrast window is narrower
		// than one grey level.
		if(amplitude == 0)
			amplitude ++ ;
		
		if (!sal.hasSpecialInterval()) {
			
			// On cherche à éviter de créer un nouveau tableau de pixel si on ne change que le lut
			ImageAndLut cachedImage;			
				
			// The garbage collector may clear the weak reference. A cleared reference and a stale
			// flag both lead to a rebuild.
			if (!validCache)
				cachedImage =   null;
			else
				cachedImage = this.imageRef == null ? null : imageRef.get();

			byte[] byteData;
			/*
			 * If we haven't cached it or if the parameters for the display min & max
			 * have changed, we need to create a new array of bytes
			 */
			if (cachedImage != null && cachedImage.isCompatible(sal))
				byteData = cachedImage.pixels;
			else {	
				byteData = new byte[data.length];
				for (int i = 0; i < data.length; i++) {
					// Read through the base-class index mapping, not straight from data.
					int intValue = getIntValue(i);
	
					// Values below the window give 0. Values above it give 255, but only inside
					// the threshold range. Inside the window, in the 12-bit example, the value
					// 1000 maps to 255 * 1000 / 2047 = 124.
					if (intValue < minContrast)
						byteData[i] = 0;
					else if (intValue > maxContrast)
					 { 
						if(intValue >= minThreshold && intValue <= maxThreshold)
							byteData[i] = (byte) 0xFF;
						else
							byteData[i] = (byte) 0x00;
					}
					else {
						// Only reached with a one-level window. Here the value equals minContrast,
						// so the expression yields 0, and the non-zero rule below may then raise
						// it to 1.
						if(amplitude == 1 && minContrast == maxContrast && intValue == minContrast)
						{
							if(intValue >= minThreshold && intValue <= maxThreshold)
								byteData[i] = (byte) ((255 * (intValue - minContrast)) / (nativeAmplitude));
							else
								byteData[i] = (byte) 0;
						}
						else{	
							if(intValue >= minThreshold && intValue <= maxThreshold)
								byteData[i] = (byte) ((255 * (intValue - minContrast)) / (amplitude));
							else
								byteData[i] = (byte) 0;
						}
					}
					// Non-zero pixels never use LUT index 0
					if (byteData[i] == 0 && intValue != 0)
						byteData[i] = 1;
				}
			}
			
			// The cache entry is replaced on every render, even when the array was reused, so it
			// always records the current settings.
			imageRef = new WeakReference<ImageAndLut>(new ImageAndLut(byteData, sal));
			validCache = true;

			// Each byte is an index into basicLut, which supplies the displayed color.
			PixelFormat<ByteBuffer> pixelFormat = PixelFormat.createByteIndexedInstance(basicLut);
			writer.setPixels(0, 0, getWidth(), getHeight(), pixelFormat, byteData, 0, getWidth());
		} else {
			for (int y = 0; y < getHeight(); y ++) {
				for (int x = 0; x < getWidth(); x ++) {
					/*
					 * We have special interval set, such as an "under" or "over" range, or perhaps
					 * some other range we want to highlight in specific colors. We can't be as fast
					 * as in the run without special intervals, so we need to go pixel by pixel.
					 */
					boolean pixelDone = false;
					int intValue = getIntValue(x, y);
					int value = 0;
					// Intervals are checked in array order with inclusive bounds, and the first
					// match wins. Its color is written as an ARGB value exactly as given.
					for (int i = 0; i < sal.getSpecialIntervals().length && !pixelDone; i ++) {
						LutSpecialInterval interval = sal.getSpecialIntervals()[i];
						if (intValue <= interval.getMax() && intValue >= interval.getMin()) {
							value = interval.getColor();
							pixelDone = true;
						}
					}
					// With no matching interval, values below the window become opaque black and
					// values above it opaque white. Values inside it index basicLut as in the fast
					// path. The threshold bounds are not consulted on this path.
					if (!pixelDone) {
						if (intValue < minContrast)
							value = 0xff000000;
						else if (intValue > maxContrast)
							value = 0xffffffff;
						else
							value = basicLut[(intValue - minContrast) * 255 / amplitude];
					}
					writer.setArgb(x, y, value);
				}
			}
		}
		return fxImage;
	}

	@Override
	public int getIntValueImpl(int n) {
		// Widens without sign extension, so a stored short of -1 reads as 65535.
		return Short.toUnsignedInt(data[n]);
	}

	@Override
	public void setData(Object data) {
		validCache = false;
		this.data = (short[]) data;
	}

	@Override
	public void setIntValueImpl(int n, int value) {
		validCache = false;
		// Only the low 16 bits are kept. For example, 70000 is stored as 4464, and 65535 is stored
		// as -1, which reads back as 65535.
		data[n] = (short) value;
	}

	@Override
	protected double getDoubleValueImpl(int n) {
		return Short.toUnsignedInt(data[n]);
	}

	@Override
	protected void setDoubleValueImpl(int n, double value) {
		validCache = false;
		// The fraction is dropped first, then the low 16 bits are kept as in setIntValueImpl.
		data[n] = (short) (int) value;
	}

	@Override
	public ShortProcessor getImageProcessor() {
		ShortProcessor shortProcessor = new ShortProcessor(getWidth(), getHeight(), true);
		// The ImageJ processor gets this image's own data array, with the same width and height.
		shortProcessor.setPixels(data);
		return shortProcessor;
	}

	@Override
	public ShortImageData createCompatibleImageData(int width, int height) {
		// Returns a zero-filled image of the requested size with the same bit depth.
		return new ShortImageData(width, height, getBitDepth(), new short[width * height]);
	}

	@Override
	public ShortImageData copy() {
		// Copies the pixel values. The new object starts with validCache false, so no rendered
		// bytes carry over.
		return new ShortImageData(getWidth(), getHeight(), getBitDepth(), Arrays.copyOf(data, data.length));
	}

	@Override
	public ImageData createCrop(int offsetX, int offsetY, int cropWidth, int cropHeight) {
		short[] newData = new short[cropWidth * cropHeight];
		// Copies one row per iteration. With width 100 and offset (10, 20), row 0 is read starting
		// at index 2010. The crop must lie inside the image, or arraycopy throws.
		for (int y = 0; y < cropHeight; y ++)
			System.arraycopy(data, (y + offsetY) * getWidth() + offsetX, newData, y * cropWidth, cropWidth);
		return new ShortImageData(cropWidth, cropHeight, getBitDepth(), newData);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Dimensions and other base-class state are compared first, then the pixel values element
		// by element.
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		ShortImageData other = (ShortImageData) obj;
		if (!Arrays.equals(data, other.data))
			return false;
		return true;
	}

	@Override
	public int getPixelSize() {
		// Bytes per pixel, matching the two bytes per element used by the buffer methods.
		return 2;
	}

	@Override
	protected Integer getNumberValueImpl(int n) {
		return Short.toUnsignedInt(data[n]);
	}

	@Override
	protected void setNumberValueImpl(int n, Number value) {
		validCache = false;
		data[n] = value.shortValue();
	}	

	@Override
	public ByteBuffer getByteBuffer(CachedByteBuffer cachedBuffer, int x, int y, int tileWidth, int tileHeight) {
		short[] dataToCopy;
		// A full-size request at the origin exports the whole array with no intermediate copy.
		if (x == 0 && y == 0 && tileWidth == this.getFullWidth() && tileHeight == this.getFullHeight()) // All data are copied
			dataToCopy = this.data;
		else {
			dataToCopy = new short[tileWidth * tileHeight];
			// Rows past the bottom edge and columns past the right edge are skipped, so those
			// parts of the tile stay zero.
			for (int j = 0; j < tileHeight && j < this.getFullHeight() - y; j ++) {
				System.arraycopy(this.data, x + (y + j) * this.getFullWidth(), dataToCopy, j * tileWidth, Math.min(this.getFullWidth() - x, tileWidth));
			}
		}
		ByteBuffer buffer;
		if (cachedBuffer != null)
			buffer = cachedBuffer.allocateByteBufferMemo(dataToCopy.length * 2);
		else
			buffer = ByteBuffer.allocate(dataToCopy.length * 2);
		// Writing through a short view leaves the byte buffer's own position at zero, so the
		// caller can read the result from the start.
		buffer.asShortBuffer().put(dataToCopy);
		return buffer;
	}

	@Override
	public Iterator<Number> iterator() {
		return new Iterator<Number>() {
			// Starts before the first element because next() increments before reading. Values
			// come back unsigned as Integer.
			int index = -1;

			@Override
			public boolean hasNext() {
				return true && index + 1 < data.length;
			}

			@Override
			public Number next() {
				if (!hasNext())
					throw new NoSuchElementException();

				index ++;
				return getNumberValueImpl(index);
			}
		};
	}

	@Override
	public DoubleIterator doubleIterator() {
		return new DoubleIterator() {
			// Same scheme as iterator(), but returns primitive doubles from the unsigned values.
			int index = -1;

			@Override
			public boolean hasNext() {
				return true && index + 1 < data.length;
			}

			@Override
			public double nextDouble() {
				if (!hasNext())
					throw new NoSuchElementException();

				index++;
				return getDoubleValueImpl(index);
			}
		};
	}

	@Override
	public ByteBuffer getLineByteBuffer(int x, int y, int lineWidth) {
		short[] line = new short[lineWidth];
		// Nothing is clipped here, so the line must fit inside row y of the full image.
		System.arraycopy(data, x + y * this.getFullWidth(), line, 0, line.length);
		ByteBuffer buff = ByteBuffer.allocate(lineWidth * 2);
		buff.asShortBuffer().put(line);
		return buff;
	}

	@Override
	void putInBuffer(ByteBuffer buffer, int x, int y) {
		// Writes at the buffer's current position and advances it by two bytes.
		buffer.putShort(data[x + y * this.getFullWidth()]);
	}

	@Override
	public <T> T visit(ImageDataVisitor<T> visitor) {
		return visitor.visit(this);
	}

	@Override 
	public void copyTo(ImageDataPixelDestination dest, int x, int y, int width, int height) {
		// Uses the same whole-image shortcut and edge clipping as getByteBuffer. The destination
		// offset for row j is j * width.
		if (x == 0 && y == 0 && width == this.getFullWidth() && height == this.getFullHeight()) // All data are copied
			dest.setShort(0, this.data, 0, data.length);
		else {
			for (int j = 0; j < height && j < this.getFullHeight() - y; j ++) {
				dest.setShort(j * width, this.data, x + (y + j) * this.getFullWidth(), Math.min(this.getFullWidth() - x, width));
			}
		}
	}
	
	@Override
	protected void putInBuffer(ImageDataPixelDestination dest, int destOffset, int x, int y) {
		// Single-pixel form of copyTo, written at the given destination offset.
		dest.setShort(destOffset, data[x + y * this.getFullWidth()]);
	}
}
