/*
 * Defines the channel-level contract for RGB images and builds shared behaviour on it. Subclasses
 * supply per-pixel red, green and blue getters and setters. From these, this class derives FX
 * images, ImageJ processors and single-value reads. A pixel's single value is the largest of its
 * three channels, and writing a single value splits it into three channels through Utilities.
 */
package basicElement.mda.postAcquisition.imageData;

import basicElement.imageTreatment.ScaleAndLut;

import ij.process.ColorProcessor;
import ij.process.ImageProcessor;

import javafx.scene.image.Image;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Utilities;

public abstract class RGBImageData extends SimpleImageData {

	private static final int CHANNEL_NUMBER = 3;
	private static final int PIXEL_SIZE = 4;
	
	public RGBImageData(int width, int height, int bitDepth) {
		super(width, height, bitDepth);
	}

	public RGBImageData(JSONObject tags) throws JSONException {
		super(tags);
	}
	
	@Override
	protected Image createFXImage(ScaleAndLut sal) {
		// The contrast range spans the bit depth; bitDepth 8 gives (1<<8)-1 = 255.
		int maxValue = (1<<getBitDepth())-1;
		WritableImage image = new WritableImage(getWidth(), getHeight());
		PixelWriter writer = image.getPixelWriter();
		for (int y = 0; y < getHeight(); y++)
			for (int x = 0; x < getWidth(); x++) {
				int red = sal.applyContrast(getRed(x, y), maxValue);
				int green = sal.applyContrast(getGreen(x, y), maxValue);
				int blue = sal.applyContrast(getBlue(x, y), maxValue);
				writer.setArgb(x, y, Utilities.getARGB(red, green, blue));
			}
		return image;
	}

	@Override
	public int getIntValueImpl(int n) {
		// For red 10, green 200 and blue 30 this returns 200; the double and Number variants below
		// give the same maximum.
		return Math.max(getRed(n), Math.max(getGreen(n), getBlue(n)));
	}

	@Override
	public double getDoubleValueImpl(int n) {
		return Math.max(getRed(n), Math.max(getGreen(n), getBlue(n)));
	}

	public int getRed(int x, int y) {
		// Uses getWidth as row stride, so (x, y) maps to pixel index y*width + x.
		return getRed(y * getWidth() + x);
	}

	public int getGreen(int x, int y) {
		return getGreen(y * getWidth() + x);
	}

	public int getBlue(int x, int y) {
		return getBlue(y * getWidth() + x);
	}

	public abstract int getRed(int n);

	public abstract int getGreen(int n);

	public abstract int getBlue(int n);

	public abstract void setRed(int n, int value);

	public abstract void setGreen(int n, int value);

	public abstract void setBlue(int n, int value);	
	
	public abstract Object getRed();
	public abstract void setRed(Object red);
	public abstract Object getGreen();
	public abstract void setGreen(Object green);
	public abstract Object getBlue();
	public abstract void setBlue(Object blue);

	@Override
	public void setIntValueImpl(int n, int value) {
		// The byte cast is sign-extended back to int, but the setters keep only the low 8 bits, so
		// each channel receives exactly its byte.
		setRed  (n, (byte) Utilities.getRed(value));
		setGreen(n, (byte) Utilities.getGreen(value));
		setBlue (n, (byte) Utilities.getBlue(value));
	}

	@Override
	protected void setDoubleValueImpl(int n, double value) {
		// Fractions are truncated toward zero before the value is split into channels.
		int intVal = (int) value;
		setRed  (n, (byte) Utilities.getRed(intVal));
		setGreen(n, (byte) Utilities.getGreen(intVal));
		setBlue (n, (byte) Utilities.getBlue(intVal));
	}

	@Override
	protected void setNumberValueImpl(int n, Number value) {
		int intVal = value.intValue();
		setRed  (n, (byte) Utilities.getRed(intVal));
		setGreen(n, (byte) Utilities.getGreen(intVal));
		setBlue (n, (byte) Utilities.getBlue(intVal));
	}

	@Override
	public ImageProcessor getImageProcessor() {
		int[] pixels = new int[getWidth()*getHeight()];
		for (int n=0; n < pixels.length; n++) {
			pixels[n] = Utilities.getARGB(getRed(n), getGreen(n), getBlue(n));
		}
		return new ColorProcessor(getWidth(), getHeight(), pixels);
	}

	@Override
	public int getPixelSize() {
		// Four times the channel size: 4 for the interleaved layout, whose channel size is 1, and
		// 12 for the split layout, whose channel size is 3.
		return PIXEL_SIZE * getChannelSize();
	}

	@Override
	public int getPixelSizeOnDisk() {
		// Counts only the three channels, so 3 for the interleaved layout and 9 for the split
		// layout.
		return getChannelNumber() * getChannelSize();
	}

	@Override
	public Number getNumberValueImpl(int n) {
		return Math.max(getRed(n), Math.max(getGreen(n), getBlue(n)));
	}

	@Override
	public int getChannelNumber() {
		return CHANNEL_NUMBER;
	}

	public abstract int getChannelSize();

	@Override
	public <T> T visit(ImageDataVisitor<T> visitor) {
		return visitor.visit(this);
	}

}
