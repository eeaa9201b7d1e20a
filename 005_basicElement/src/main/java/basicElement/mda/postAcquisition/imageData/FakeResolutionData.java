/*
 * Presents a wrapped image at a different width and height without resampling it: each pixel read
 * or write scales the requested coordinates by integer division onto the wrapped image's grid and
 * forwards the call there. Iteration, raw data, the ImageJ processor, pixel size and display
 * images come straight from the wrapped image at its own resolution. Copies and compatible images
 * built here wrap the same underlying object, so they share its pixels.
 */
package basicElement.mda.postAcquisition.imageData;

import basicElement.imageTreatment.ScaleAndLut;

import ij.process.ImageProcessor;

import it.unimi.dsi.fastutil.doubles.DoubleIterator;

import java.nio.ByteBuffer;
import java.util.Iterator;

import javafx.scene.image.Image;

public class FakeResolutionData extends ImageData {

	/**
	 * Wrapped image that holds the real pixels; every accessor below ends in a call on it.
	 */
	private final ImageData data;

	/**
	 * Width and height are the apparent size reported to callers; the bit depth is taken from the
	 * wrapped image.
	 */
	public FakeResolutionData(int width, int height, ImageData data) {
		super(width, height, data.getBitDepth());
		this.data = data;
	}

	@Override
	public Iterator<Number> iterator() {
		return data.iterator();
	}

	@Override
	public DoubleIterator doubleIterator() {
		return data.doubleIterator();
	}

	@Override
	public Object getData() {
		return data.getData();
	}

	@Override
	protected Image createFXImage(ScaleAndLut sal) {
		return data.createFXImage(sal);
	}

	@Override
	protected Image createFXImage(int channelIdx, ScaleAndLut sal) {
		return data.createFXImage(channelIdx, sal);
	}

	@Override
	public void setData(Object data) {
	}

	public ImageData getOriginalData() {
		// Returns the wrapped image itself, not a copy.
		return data;
	}

	// Pixel accessors map the coordinates onto the resolution of the original
	// data.
	@Override
	public int getIntValue(int x, int y) {
		// With an apparent width of 400 over an original width of 100, x = 250 maps to 250 * 100 /
		// 400 = 62 because integer division truncates, so four apparent columns share one original
		// column.
		return data.getIntValue(x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight());
	}

	@Override
	public int getIntValue(int n) {
		// The single index is row-major in the apparent size: with an apparent width of 400, n =
		// 1250 gives x = 50 and y = 3, which are then mapped like the two-coordinate form.
		int x = n % getWidth();
		int y = n / getWidth();
		return data.getIntValue(x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight());
	}

	@Override
	public void setIntValue(int x, int y, int value) {
		// Writes reach the wrapped image, so every apparent pixel that maps to the same original
		// pixel reads the new value.
		data.setIntValue(x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight(), value);
	}

	@Override
	public void setIntValue(int n, int value) {
		int x = n % getWidth();
		int y = n / getWidth();
		data.setIntValue(x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight(), value);
	}

	@Override
	public double getDoubleValue(int x, int y) {
		return data.getDoubleValue(x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight());
	}

	@Override
	public double getDoubleValue(int n) {
		int x = n % getWidth();
		int y = n / getWidth();
		return data.getDoubleValue(x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight());
	}

	@Override
	public void setDoubleValue(int x, int y, double value) {
		data.setDoubleValue(x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight(), value);
	}

	@Override
	public void setDoubleValue(int n, double value) {
		int x = n % getWidth();
		int y = n / getWidth();
		data.setDoubleValue(x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight(), value);
	}

	@Override
	public void setNumberValue(int x, int y, Number value) {
		data.setNumberValue(x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight(), value);

	}

	@Override
	public void setNumberValue(int n, Number value) {
		int x = n % getWidth();
		int y = n / getWidth();
		data.setNumberValue(x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight(), value);

	}

	@Override
	public Number getNumberValue(int x, int y) {
		return data.getNumberValue(x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight());
	}

	@Override
	public Number getNumberValue(int n) {
		int x = n % getWidth();
		int y = n / getWidth();
		return data.getNumberValue(x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight());
	}

	@Override
	public int getChannelIntValue(int chanNum, int x, int y) {
		// Channel accessors use the same coordinate mapping and pass the channel number through
		// unchanged.
		return data.getChannelIntValue(chanNum, x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight());
	}

	@Override
	public int getChannelIntValue(int chanNum, int n) {
		int x = n % getWidth();
		int y = n / getWidth();
		return data.getChannelIntValue(chanNum, x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight());
	}

	@Override
	public void setChannelIntValue(int chanNum, int x, int y, int value) {
		data.setChannelIntValue(chanNum, x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight(), value);

	}

	@Override
	public void setChannelIntValue(int chanNum, int n, int value) {
		int x = n % getWidth();
		int y = n / getWidth();
		data.setChannelIntValue(chanNum, x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight(), value);
	}

	@Override
	public double getChannelDoubleValue(int chanNum, int x, int y) {
		return data.getChannelDoubleValue(chanNum, x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight());
	}

	@Override
	public double getChannelDoubleValue(int chanNum, int n) {
		int x = n % getWidth();
		int y = n / getWidth();
		return data.getChannelDoubleValue(chanNum, x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight());
	}

	@Override
	public void setChannelDoubleValue(int chanNum, int x, int y, double value) {
		data.setChannelDoubleValue(chanNum, x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight(), value);

	}

	@Override
	public void setChannelDoubleValue(int chanNum, int n, double value) {
		int x = n % getWidth();
		int y = n / getWidth();
		data.setChannelDoubleValue(chanNum, x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight(), value);
	}

	@Override
	public void setChannelNumberValue(int chanNum, int x, int y, Number value) {
		data.setChannelNumberValue(chanNum, x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight(), value);

	}

	@Override
	public void setChannelNumberValue(int chanNum, int n, Number value) {
		int x = n % getWidth();
		int y = n / getWidth();
		data.setChannelNumberValue(chanNum, x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight(), value);
	}

	@Override
	public Number getChannelNumberValue(int chanNum, int x, int y) {
		return data.getChannelNumberValue(chanNum, x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight());
	}

	@Override
	public Number getChannelNumberValue(int chanNum, int n) {
		int x = n % getWidth();
		int y = n / getWidth();
		return data.getChannelNumberValue(chanNum, x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight());
	}

	@Override
	public ImageProcessor getImageProcessor() {
		// The processor is the wrapped image's one, at its resolution rather than the apparent
		// size.
		return data.getImageProcessor();
	}

	@Override
	public ImageData createCompatibleImageData(int width, int height) {
		// The new wrapper has the requested apparent size but keeps this wrapped image, so it
		// shares pixels with this object.
		return new FakeResolutionData(width, height, data);
	}

	@Override
	public ImageData copy() {
		// Only the wrapper is new; writes through the copy change the same wrapped pixels as
		// writes through this object.
		return new FakeResolutionData(getWidth(), getHeight(), data);
	}

	@Override
	public ImageData createCrop(int x, int y, int width, int height) {
		// The crop rectangle is mapped onto the original: over 100x75 shown as 400x300, a crop at
		// (40, 20) of 200x100 becomes an original crop at (10, 5) of 50x25, wrapped to report
		// 200x100 again.
		return new FakeResolutionData(width, height,
				data.createCrop(x * data.getWidth() / getWidth(), y * data.getHeight() / getHeight(),
						width * data.getWidth() / getWidth(), height * data.getHeight() / getHeight()));
	}

	@Override
	public int getPixelSize() {
		return data.getPixelSize();
	}

	@Override
	public ByteBuffer getLineByteBuffer(int x, int y, int width) {
		return null;
	}

	@Override
	protected void putInBuffer(ImageDataPixelDestination dest, int destOffset, int x, int y) {
		// Does nothing in this case!
	}

	@Override
	void putInBuffer(ByteBuffer buffer, int x, int y) {

	}

	@Override
	public <T> T visit(ImageDataVisitor<T> visitor) {
		// Hands this wrapper, not the wrapped image, to the visitor.
		return visitor.visit(this);
	}

	@Override
	public ImageData getPyramidalImageData() {
		// Returns the wrapped image only when it is strictly smaller in both dimensions, for
		// example 100x75 shown as 400x300; if either side is equal or larger, the result is null.
		if (data.getWidth() < getWidth() && data.getHeight() < getHeight())
			return data;
		return null;
	}
}
