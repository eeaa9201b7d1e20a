/*
 * Base for images stored as one array. Each coordinate is given in full-image terms, and it is
 * translated into an index into the stored, possibly cropped, array before the subclass's Impl
 * accessor is called. The crop window starts as the whole image, so the mapping is the plain
 * row-major index until setCrop changes it. Accessors that take a channel ignore it and fall
 * through to the single-channel Impl methods. getWidth and getHeight report the crop size.
 */
package basicElement.mda.postAcquisition.imageData;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.MMTags;

import javafx.scene.image.Image;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SimpleImageData extends ImageData {
	/**
	 * Crop offset and size, in full-image coordinates. widthCrop is also the row stride of the
	 * stored array.
	 */
	private int xCrop = 0;
	private int yCrop = 0;
	private int widthCrop;
	private int heightCrop;

	public SimpleImageData(JSONObject tags) throws JSONException {
		// Width, height and bit depth are read from the image metadata tags.
		this(MMTags.getWidth(tags), MMTags.getHeight(tags), MMTags.getBitDepth(tags));
	}

	public SimpleImageData(int width, int height, int bitDepth) {
		super(width, height, bitDepth);
		this.widthCrop = width;
		this.heightCrop = height;
	}

	@Override
	protected abstract Image createFXImage(ScaleAndLut sal);

	/**
	 * There is only one channel, so the index is ignored.
	 */
	@Override
	protected Image createFXImage(int channelIdx, ScaleAndLut sal) {
		return createFXImage(sal);
	}

	@Override
	public abstract void setData(Object data);

	/**
	 * The public accessors are final. Subclasses supply only the Impl methods, which receive an
	 * index that has already been mapped.
	 */
	@Override
	public final int getIntValue(int x, int y) {
		return getIntValueImpl(convertXYtoRealN(x, y));
	}

	@Override
	public final int getIntValue(int n) {
		return getIntValueImpl(convertNtoRealN(n));
	}

	@Override
	public final void setIntValue(int x, int y, int value) {
		setIntValueImpl(convertXYtoRealN(x, y), value);
	}

	@Override
	public final void setIntValue(int n, int value) {
		setIntValueImpl(convertNtoRealN(n), value);
	}

	@Override
	public final double getDoubleValue(int x, int y) {
		return getDoubleValueImpl(convertXYtoRealN(x, y));
	}

	@Override
	public final double getDoubleValue(int n) {
		return getDoubleValueImpl(convertNtoRealN(n));
	}

	@Override
	public final void setDoubleValue(int x, int y, double value) {
		setDoubleValueImpl(convertXYtoRealN(x, y), value);
	}

	@Override
	public final void setDoubleValue(int n, double value) {
		setDoubleValueImpl(convertNtoRealN(n), value);

	}

	/**
	 * For example, with a full width of 1000, n = 1234 becomes the point (234, 1).
	 */
	protected int convertNtoRealN(int n) {
		// A flat index is split into full-image x,y using the full image width, then mapped the
		// same way as an x,y pair.
		return convertXYtoRealN(n % getFullWidth(), n / getFullWidth());
	}

	/**
	 * Subtracts the crop origin and uses the crop width as the stride. With a crop at (10, 5) of
	 * width 50, full-image pixel (12, 7) maps to 2 * 50 + 2 = 102. A point outside the crop gives
	 * an index outside its row or outside the array.
	 */
	protected int convertXYtoRealN(int x, int y) {
		return (y-yCrop) * widthCrop + x - xCrop;
	}

	@Override
	public final Number getNumberValue(int x, int y) {
		return getNumberValueImpl(convertXYtoRealN(x, y));
	}

	@Override
	public final Number getNumberValue(int n) {
		return getNumberValueImpl(convertNtoRealN(n));
	}

	protected abstract Number getNumberValueImpl(int n);
	protected abstract void setNumberValueImpl(int n, Number value);
	protected abstract void setIntValueImpl(int n, int value);
	protected abstract int getIntValueImpl(int n);
	protected abstract void setDoubleValueImpl(int n, double value);
	protected abstract double getDoubleValueImpl(int n);

	@Override
	public void setChannelNumberValue(int chanNum, int n, Number value) {
		setChannelNumberValueImpl(chanNum, convertNtoRealN(n), value);
	}

	@Override
	public void setChannelNumberValue(int chanNum, int x, int y, Number value) {
		setChannelNumberValueImpl(chanNum, convertXYtoRealN(x, y), value);
	}

	@Override
	public void setNumberValue(int n, Number value) {
		setNumberValueImpl(convertNtoRealN(n), value);
	}

	@Override
	public void setNumberValue(int x, int y, Number value) {
		setNumberValueImpl(convertXYtoRealN(x, y), value);

	}

	@Override
	public int getChannelIntValue(int chanNum, int x, int y) {
		return getChannelIntValueImpl(chanNum, convertXYtoRealN(x, y));
	}

	@Override
	public int getChannelIntValue(int chanNum, int n) {
		return getChannelIntValueImpl(chanNum, convertNtoRealN(n));
	}

	@Override
	public void setChannelIntValue(int chanNum, int x, int y, int value) {
		setChannelIntValueImpl(chanNum, convertXYtoRealN(x, y), value);
	}

	@Override
	public void setChannelIntValue(int chanNum, int n, int value) {
		setChannelIntValueImpl(chanNum, convertNtoRealN(n), value);
	}

	@Override
	public double getChannelDoubleValue(int chanNum, int x, int y) {
		return getChannelDoubleValueImpl(chanNum, convertXYtoRealN(x, y));
	}

	@Override
	public double getChannelDoubleValue(int chanNum, int n) {
		return getChannelDoubleValueImpl(chanNum, convertNtoRealN(n));
	}

	@Override
	public void setChannelDoubleValue(int chanNum, int x, int y, double value) {
		setChannelDoubleValueImpl(chanNum, convertXYtoRealN(x, y), value);
	}

	@Override
	public void setChannelDoubleValue(int chanNum, int n, double value) {
		setChannelDoubleValueImpl(chanNum, convertNtoRealN(n), value);
	}

	@Override
	public Number getChannelNumberValue(int chanNum, int x, int y) {
		return getChannelNumberValueImpl(chanNum, convertXYtoRealN(x, y));
	}

	@Override
	public Number getChannelNumberValue(int chanNum, int n) {
		return getChannelNumberValueImpl(chanNum, convertNtoRealN(n));
	}
	
	/**
	 * The default channel Impl methods drop chanNum and delegate to the single-channel ones. They
	 * are not final, so subclasses can replace them.
	 */
	protected Number getChannelNumberValueImpl(int chanNum, int n) {
		return getNumberValueImpl(n);
	}

	protected void setChannelIntValueImpl(int chanNum, int n, int value) {
		setIntValueImpl(n, value);
	}

	protected int getChannelIntValueImpl(int chanNum, int n) {
		return getIntValueImpl(n);
	}

	protected void setChannelDoubleValueImpl(int chanNum, int n, double value) {
		setDoubleValueImpl(n, value);
	}

	protected double getChannelDoubleValueImpl(int chanNum, int n) {
		return getDoubleValueImpl(n);
	}

	protected void setChannelNumberValueImpl(int chanNum, int n, Number value) {
		setNumberValueImpl(n, value);
	}

	/**
	 * Changes only the mapping and the reported size. The data array is not touched, so it must
	 * already hold the cropped pixels with widthCrop as the row stride.
	 */
	void setCrop(int xCrop, int yCrop, int widthCrop, int heightCrop) {
		this.xCrop = xCrop;
		this.yCrop = yCrop;
		this.widthCrop = widthCrop;
		this.heightCrop = heightCrop;
	}

	@Override
	public int getWidth() {
		return widthCrop;
	}

	@Override
	public int getHeight() {
		return heightCrop;
	}
}
