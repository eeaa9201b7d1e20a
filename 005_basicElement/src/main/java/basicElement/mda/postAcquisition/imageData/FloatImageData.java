/*
 * Stores a grey-level image as a row-major float array and renders, shrinks, crops and serializes
 * it. Rendering to a JavaFX image maps each value through contrast and threshold bounds derived
 * from a value range, with optional colour intervals. Shrinking averages blocks of source pixels
 * into a destination, and it also stores the source range in that destination so later renders of
 * the small image use the same range. The tile, line and single-pixel exports write 4-byte floats,
 * either into byte buffers or into a pixel destination.
 */
package basicElement.mda.postAcquisition.imageData;

import basicElement.imageTreatment.LutSpecialInterval;
import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.CachedByteBuffer;
import basicElement.mda.postAcquisition.TaggedImage;

import ij.process.FloatProcessor;
import ij.process.ImageProcessor;

import it.unimi.dsi.fastutil.doubles.DoubleIterator;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;

import javafx.scene.image.Image;
import javafx.scene.image.PixelFormat;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

import org.json.JSONException;

public class FloatImageData extends SimpleImageData {

	/**
	 * Bytes per pixel, the size of a float; buffer sizes below are pixel counts times this.
	 */
	public static final int PIXEL_SIZE = 4;

	private float[] data;

	/**
	 * Cached value range, NaN until createMini copies a source range into this object as its
	 * destination; a finite value lets rendering and shrinking skip the scan of all pixels.
	 */
	private float minVal = Float.NaN;
	private float maxVal = Float.NaN;

	/**
	 * A null array is replaced by a zero-filled one of width * height; a non-null array is used as
	 * given and must hold width * height values.
	 */
	public FloatImageData(int width, int height, int bitDepth, float[] data) {
		super(width, height, bitDepth);
		if (data != null)
			this.data = data;
		else
			this.data = new float[width * height];
	}

	public FloatImageData(TaggedImage taggedImage) throws JSONException {
		super(taggedImage.metadata);
		// The tagged image's pixels must be a float array, or this cast throws ClassCastException.
		this.data = (float[]) taggedImage.pixels;
	}

	@Override
	public float[] getData() {
		return data;
	}

	@Override
	protected Image createFXImage(ScaleAndLut sal) {
		float realMin, realMax;

		// The range comes first from the pixel min and max in the display settings, then from the
		// cached range if either bound is finite, and only otherwise from a scan of the data.
		if (sal.isPixelMinMaxAvailable()) {
			realMin = (float) sal.getPixelMin();
			realMax = (float) sal.getPixelMax();
		} else if (Float.isFinite(minVal) || Float.isFinite(maxVal)) {
			realMin = minVal;
			realMax = maxVal;
		} else {
			// Starting at the extreme float values lets the first finite pixel set both bounds,
			// and NaN or infinite pixels are skipped.
			realMin = Float.MAX_VALUE;
			realMax = -Float.MAX_VALUE;
			for (float f : data) {
				if (Float.isFinite(f)) {
					realMin = Math.min(realMin, f);
					realMax = Math.max(realMax, f);
				}
			}
		}
		WritableImage fxImage = new WritableImage(getWidth(), getHeight());
		PixelWriter writer = fxImage.getPixelWriter();
		int[] basicLut = sal.getFullLut();
		// With a range of 0 to 1000 and contrast fractions 0.1 and 0.9, minContrast is 100 and
		// maxContrast is 900, so a value of 500 gets index 400 * 255 / 800 = 127 after truncation.
		double amplitude = (realMax - realMin);
		double minThreshold = realMin + amplitude * sal.getThresholdMin();
		double maxThreshold = realMin + amplitude * sal.getThresholdMax();
		double minContrast = realMin + amplitude * sal.getConstrastMin();
		double maxContrast = realMin + amplitude * sal.getConstrastMax();

		if (!sal.hasSpecialInterval()) {
			byte[] byteData = new byte[data.length];
			for (int i = 0; i < data.length; i++) {
				double val = getDoubleValue(i);
				// A pixel below the contrast minimum gets index 0 whatever the thresholds are.
				// Above the maximum it gets 255, and between the two it gets a scaled index; in
				// both of those cases a value outside the threshold bounds gets 0 instead.
				if (val < minContrast) {
					byteData[i] = (byte) 0;
				} else if (val > maxContrast) {
					if (val < minThreshold || val > maxThreshold)
						byteData[i] = (byte) 0;
					else
						byteData[i] = (byte) ((byte) 255 & 0xFF);

				} else {
					if (val < minThreshold || val > maxThreshold)
						byteData[i] = (byte) 0;
					else
						byteData[i] = (byte) (int) ((val - minContrast) * 255 / (maxContrast - minContrast));
				}
			}
			// The full LUT serves as the palette for the byte indices, and the scanline stride is
			// the image width.
			PixelFormat<ByteBuffer> pixelFormat = PixelFormat.createByteIndexedInstance(basicLut);
			writer.setPixels(0, 0, getWidth(), getHeight(), pixelFormat, byteData, 0, getWidth());
		} else {
			for (int y = 0; y < getHeight(); y++) {
				for (int x = 0; x < getWidth(); x++) {
					boolean pixelDone = false;
					// Intervals are tested against the value truncated to int, with both bounds
					// inclusive, and the first matching interval sets the colour.
					int intValue = getIntValue(x, y);
					int value = 0;
					for (int i = 0; i < sal.getSpecialIntervals().length && !pixelDone; i++) {
						LutSpecialInterval interval = sal.getSpecialIntervals()[i];
						if (intValue <= interval.getMax() && intValue >= interval.getMin()) {
							value = interval.getColor();
							pixelDone = true;
						}
					}
					if (!pixelDone) {
						if (intValue < minContrast) {
							// Pixels outside the contrast bounds become opaque black or opaque
							// white, and the rest use the LUT entry directly as an ARGB colour.
							value = 255 << 24;
						} else if (intValue > maxContrast) {
							value = (255 << 24) + (255 << 8) + (255 << 16) + 255;
						} else {
							// This index is scaled by the contrast width, as in the path without
							// special intervals.
							int c = (int) ((intValue - minContrast) * 255 / (maxContrast - minContrast));
							value = basicLut[c];
						}
					}
					writer.setArgb(x, y, value);
				}
			}
		}

		return fxImage;
	}

	@Override
	public void setData(Object data) {
		this.data = (float[]) data;
	}

	@Override
	protected int getIntValueImpl(int n) {
		// The cast truncates toward zero, so 2.7 gives 2 and -2.7 gives -2, and NaN gives 0.
		return (int) data[n];
	}

	@Override
	protected void setIntValueImpl(int n, int value) {
		data[n] = (float) value;
	}

	@Override
	protected double getDoubleValueImpl(int n) {
		return (double) data[n];
	}

	@Override
	protected void setDoubleValueImpl(int n, double value) {
		data[n] = (float) value;
	}

	public void setValue(int i, float value) {
		data[i] = value;
	}

	@Override
	protected Number getNumberValueImpl(int n) {
		return data[n];
	}

	@Override
	protected void setNumberValueImpl(int n, Number value) {
		data[n] = value.floatValue();
	}

	@Override
	public ImageProcessor getImageProcessor() {
		// The array is cloned, so edits made through the ImageJ processor do not change this
		// image.
		return new FloatProcessor(getWidth(), getHeight(), data.clone());
	}

	@Override
	public ImageData createCompatibleImageData(int width, int height) {
		return new FloatImageData(width, height, getBitDepth(), new float[width * height]);
	}

	@Override
	public ImageData copy() {
		// The new image gets its own copy of the array, unlike the constructor, which shares the
		// array it is given.
		return new FloatImageData(getWidth(), getHeight(), getBitDepth(), Arrays.copyOf(data, data.length));
	}

	@Override
	public ImageData createMini(int newWidth, int newHeight, ImageData destData, int xOffset, int yOffset) {

		// A destination that is not float is replaced by a new one of newWidth x newHeight, so the
		// offsets must then fit inside that size.
		if (!(destData instanceof FloatImageData))
			destData = createCompatibleImageData(newWidth, newHeight);

		FloatImageData floatDestData = (FloatImageData) destData;

		float[] newData = floatDestData.getData();

		float realMin, realMax;
		if (Double.isFinite(minVal) || Double.isFinite(maxVal)) {
			realMin = minVal;
			realMax = maxVal;
		} else {
			realMin = Float.MAX_VALUE;
			realMax = -Float.MAX_VALUE;
			for (float f : data) {
				if (Float.isFinite(f)) {
					realMin = Math.min(realMin, f);
					realMax = Math.max(realMax, f);
				}
			}
		}
		// Storing the source range in the destination makes a later render of the small image
		// scale like the full one.
		floatDestData.minVal = realMin;
		floatDestData.maxVal = realMax;

		float value;
		int i, j;
		int minx = 0, miny = 0, maxx, maxy;
		// Each block is the integer quotient wide, and the remainder builds up in widthCount until
		// it reaches newWidth, which widens one block by a pixel. Shrinking a width of 10 to 4
		// gives block spans [0,2), [2,4), [4,6) and [6,9).
		int pixelWidth = getWidth() / newWidth;
		int widthMod = getWidth() % newWidth;
		int pixelHeight = getHeight() / newHeight;
		int heightMod = getHeight() % newHeight;
		int widthCount, heightCount;
		maxy = pixelHeight;
		heightCount = 0;

		for (i = 0; i < newHeight; i++) {
			widthCount = 0;
			minx = 0;
			maxx = pixelWidth;

			for (j = 0; j < newWidth; j++) {

				value = 0;
				int count = 0;

				for (int y = miny; y < maxy; y++) {
					for (int x = minx; x < maxx; x++) {
						// Non-finite samples are left out of the sum but still counted, so they
						// pull the mean toward zero.
						if (Float.isFinite(data[x + getWidth() * y])) {
							value += data[x + getWidth() * y];
						}
						count++;
					}
				}

				// A block is empty when the source is narrower or shorter than the target, which
				// makes the block size zero; the destination pixel then keeps its earlier value.
				if (count > 0) {
					// The output index uses the destination width as its row stride, with the offsets added.
					newData[(i + yOffset) * floatDestData.getWidth() + j + xOffset] = value / count;
				}

				minx = maxx;
				maxx += pixelWidth;
				if (widthCount >= newWidth) {
					maxx++;
					widthCount -= newWidth;
				}
				widthCount += widthMod;

				maxx = Math.min(getWidth(), maxx);
			}

			miny = maxy;
			maxy += pixelHeight;
			if (heightCount >= newHeight) {
				maxy++;
				heightCount -= newHeight;
			}
			heightCount += heightMod;

			maxy = Math.min(getHeight(), maxy);
		}

		return floatDestData;
	}

	@Override
	public ImageData createCrop(int offsetX, int offsetY, int cropWidth, int cropHeight) {
		float[] newData = new float[cropWidth * cropHeight];
		for (int y = 0; y < cropHeight; y++) {
			// Each crop row is copied straight from the source row, so the rectangle must lie
			// inside the image.
			System.arraycopy(data, (y + offsetY) * getWidth() + offsetX, newData, y * cropWidth, cropWidth);
		}
		return new FloatImageData(cropWidth, cropHeight, getBitDepth(), newData);
	}

	@Override
	public int getPixelSize() {
		return PIXEL_SIZE;
	}

	@Override
	public boolean isFloatingData() {
		return true;
	}

	@Override
	public ByteBuffer getByteBuffer(CachedByteBuffer cachedBuffer, int x, int y, int tileWidth, int tileHeight) {
		float[] dataToCopy;

		// A request covering the whole image serializes the array directly, with no intermediate
		// copy.
		if (x == 0 && y == 0 && tileWidth == getFullWidth() && tileHeight == getFullHeight()) {
			dataToCopy = data;
		} else {
			dataToCopy = new float[tileWidth * tileHeight];
			// Rows below the image are skipped and columns are clipped to the image width, so
			// those parts of the tile stay zero in the fresh array.
			for (int j = 0; j < tileHeight; j++)
				if (j < getFullHeight() - y)
					System.arraycopy(data, x + (y + j) * getFullWidth(), dataToCopy, j * tileWidth,
							Math.min(getFullWidth() - x, tileWidth));
		}

		ByteBuffer buffer;
		if (cachedBuffer != null) {
			buffer = cachedBuffer.allocateByteBufferMemo(dataToCopy.length * PIXEL_SIZE);
		} else {
			buffer = ByteBuffer.allocate(dataToCopy.length * PIXEL_SIZE);
		}
		FloatBuffer fBuffer = buffer.asFloatBuffer();
		// Writing through the float view leaves the byte buffer's position at zero, so the
		// returned buffer can be read from its start.
		fBuffer.put(dataToCopy);
		return buffer;
	}

	@Override
	public Iterator<Number> iterator() {
		return new Iterator<Number>() {

			// The index starts one before the first pixel, so the pixels come out in row-major
			// order.
			int index = -1;

			@Override
			public boolean hasNext() {
				return (index) + 1 < data.length;
			}

			@Override
			public Number next() {
				if (!hasNext())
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
				return (index) + 1 < data.length;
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
		float[] line = new float[lineWidth];
		// The line is not clipped, so x + lineWidth must stay within row y of the array.
		System.arraycopy(data, x + y * getFullWidth(), line, 0, line.length);
		ByteBuffer buff = ByteBuffer.allocate(lineWidth * PIXEL_SIZE);
		buff.asFloatBuffer().put(line);
		return buff;
	}

	@Override
	void putInBuffer(ByteBuffer buffer, int x, int y) {
		// The relative put moves the buffer's position forward by 4 bytes for the next pixel.
		buffer.putFloat(data[x + y * getFullWidth()]);
	}

	@Override
	public <T> T visit(ImageDataVisitor<T> visitor) {
		return visitor.visit(this);
	}

	@Override
	public void copyTo(ImageDataPixelDestination dest, int x, int y, int width, int height) {
		// This uses the same clipping as getByteBuffer: each row j goes to destination offset j *
		// width, and rows below the image are skipped.
		if (x == 0 && y == 0 && width == getFullWidth() && height == getFullHeight()) {
			dest.setFloat(0, data, 0, data.length);
		} else {
			for (int j = 0; j < height; j++) {
				if (j < getFullHeight() - y)
					dest.setFloat(j * width, data, x + (y + j) * getFullWidth(),
							Math.min(getFullWidth() - x, width));
			}
		}
	}

	@Override
	protected void putInBuffer(ImageDataPixelDestination dest, int destOffset, int x, int y) {
		// Writes one pixel at the given destination offset; callers choose that offset.
		dest.setFloat(destOffset, data[x + y * getFullWidth()]);
	}
}
