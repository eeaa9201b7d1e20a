package basicElement.mda.postAcquisition.imageData;

import basicElement.imageTreatment.ScaleAndLut;
import basicElement.io.CachedByteBuffer;
import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.TaggedImage;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.utils.logger.Logger;

import ij.process.ImageProcessor;

import it.unimi.dsi.fastutil.doubles.DoubleIterator;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

import javafx.scene.image.Image;

import org.json.JSONException;
import org.json.JSONObject;

import view.displaySettings.ImageViewDisplaySettings;

/**
 * Abstract class representing the data of an image.
 */
public abstract class ImageData implements Iterable<Number> {
	private static final int DEFAULT_CHANNEL_NUMBER = 1;

	private static final int getMaximumSize() {
		return ImageViewDisplaySettings.getDisplayResolution();
	}


	private Reference<ImageData> displayData;
	private Reference<ImageData[]> displayChannelData;
	private int width;
	private int height;
	private int bitDepth;

	public ImageData(JSONObject tags) throws JSONException {
		this(MMTags.getWidth(tags), MMTags.getHeight(tags), MMTags.getBitDepth(tags));
	}

	public ImageData(int width, int height, int bitDepth) {
		this.width = width;
		this.height = height;
		this.bitDepth = bitDepth;
	}

	/**
	 * @return the data contained inside this image data
	 */
	public abstract Object getData();

	/**
	 * Return a resized image for display (full display TODO Full is dangerous with displays with high resolution)
	 * 
	 * @param sal
	 *            the ScaleAndLut to use
	 * @return the resized image
	 */
	public final Image getFXImage(ScaleAndLut sal) {
		// Widths are widened to long so that the area comparison cannot overflow int for very
		// large images or display resolutions.
		if (((long) width) * ((long) height) > ((long) getMaximumSize()) * ((long) getMaximumSize())) {
			WidthHeight wh = getEffectiveFXSize(getWidth(), getHeight());
			// The downsampled copy is held only weakly, so it may be collected at any time and is
			// rebuilt when missing or when the display size has changed.
			ImageData cached = displayData == null ? null : displayData.get();
			ImageData miniForDisplay;

			if (cached == null || cached.getWidth() != wh.getWidth() || cached.getHeight() != wh.getHeight()) {
				miniForDisplay = createMini(wh.getWidth(), wh.getHeight());
				displayData = new WeakReference<>(miniForDisplay);
			} else {
				miniForDisplay = cached;
			}
			// The mini is at most the display size, so this recursive call always takes the direct
			// createFXImage branch.
			return miniForDisplay.getFXImage(sal);
		} else {
			return createFXImage(sal);
		}
	}

	/**
	 * Return a full resolution image. May not be displayable on the screen in some specific cases where there is a high resolution image.
	 * 
	 * @param sal
	 *            the ScaleAndLut to use
	 * @return the image
	 */
	public final Image getFullResolutionFXImage(ScaleAndLut sal) {
		return createFXImage(sal);
	}

	/**
	 * Return a resized image for display (full display TODO Full is dangerous with displays with high resolution)
	 * 
	 * @param channelIdx
	 *            the index of the channel for which you want an image
	 * @param sal
	 *            the ScaleAndLut to use
	 * @return the resized image
	 */
	public final Image getFXImage(int channelIdx, ScaleAndLut sal) {
		if (((long) width) * ((long) height) > ((long) getMaximumSize()) * ((long) getMaximumSize())) {
			WidthHeight wh = getEffectiveFXSize(getWidth(), getHeight());
			ImageData[] cached = displayChannelData == null ? null : displayChannelData.get();
			ImageData miniForDisplay;

			// Each channel slot is checked separately because a cached array can exist with only
			// some channels filled in.
			if (cached == null || cached[channelIdx] == null || cached[channelIdx].getWidth() != wh.getWidth() || cached[channelIdx].getHeight() != wh.getHeight()) {
				// The mini is built from all channels of this image, not only channelIdx, then
				// stored in that channel's slot.
				miniForDisplay = createMini(wh.getWidth(), wh.getHeight());
				if (cached == null) {
					// The array is sized by getChannelNumber, so channelIdx must lie in [0,
					// getChannelNumber()).
					cached = new ImageData[getChannelNumber()];
				}
				cached[channelIdx] = miniForDisplay;
				// A new weak reference is made each time, but it wraps the same array, so the
				// earlier slots are kept.
				displayChannelData = new WeakReference<>(cached);
			} else {
				miniForDisplay = cached[channelIdx];
			}
			return miniForDisplay.getFXImage(channelIdx, sal);
		} else {
			return createFXImage(channelIdx, sal);
		}
	}

	/**
	 * @param width
	 *            an image width
	 * @param height
	 *            an image height
	 * @return the dimensions that will be effectively set on an image of this dimension.
	 */
	public static final WidthHeight getEffectiveFXSize(double width, double height) {
		int maximumSize = getMaximumSize();
		// Here the product is computed in double, so no overflow; the resized image keeps the
		// aspect ratio within a maximumSize square.
		if (width * height > maximumSize * maximumSize) {
			int newWidth = maximumSize;
			int newHeight = maximumSize;
			double ratio = width / height;
			if (ratio > 1) {
				// Landscape case: with maximumSize 1000 and a 4000 x 2000 image, the ratio is 2,
				// giving 1000 x 500.
				newHeight = (int) (newWidth / ratio);
			} else if (ratio < 1) {
				// Portrait case: a 2000 x 4000 image gives a ratio of 0.5, giving 500 x 1000. A
				// square image stays maximumSize x maximumSize.
				newWidth = (int) (newHeight * (ratio));
			}
			return new WidthHeight(newWidth, newHeight);
		} else {
			// At or below the limit, the size is kept and only truncated to int.
			return new WidthHeight((int) width, (int) height);
		}
	}

	/**
	 * Does the actual work of computing the image
	 * 
	 * @param sal
	 *            the ScaleAndLut to use
	 * @return the computed image
	 */
	protected abstract Image createFXImage(ScaleAndLut sal);

	/**
	 * Does the actual work of computing the image
	 * 
	 * @param channelIdx
	 *            the index of the channel for which you want an image
	 * @param sal
	 *            the ScaleAndLut to use
	 * @return the computed image
	 */
	protected abstract Image createFXImage(int channelIdx, ScaleAndLut sal);

	/**
	 * Initialize the data of this image
	 * 
	 * @param data
	 *            the array containing data
	 */
	public abstract void setData(Object data);

	/**
	 * 
	 * @param x
	 *            the column of the pixel
	 * @param y
	 *            the line of the pixel
	 * @return the integer corresponding to the pixel at x,y
	 */
	public abstract int getIntValue(int x, int y);

	public abstract int getIntValue(int index);

	/**
	 * Set the integer value of the pixel located at x,y
	 * 
	 * @param x
	 *            the pixel column
	 * @param y
	 *            the pixel line
	 * @param value
	 *            the value to set
	 */
	public abstract void setIntValue(int x, int y, int value);

	public abstract void setIntValue(int index, int value);

	/**
	 * 
	 * @param x
	 *            the column of the pixel
	 * @param y
	 *            the line of the pixel
	 * @return the double corresponding to the pixel at x,y
	 */
	public abstract double getDoubleValue(int x, int y);

	public abstract double getDoubleValue(int index);

	/**
	 * Set the double value of the pixel located at x,y
	 * 
	 * @param x
	 *            the pixel column
	 * @param y
	 *            the pixel line
	 * @param value
	 *            the value to set
	 */
	public abstract void setDoubleValue(int x, int y, double value);

	public abstract void setDoubleValue(int index, double value);

	/**
	 * Set the value of the pixel located at x,y
	 * 
	 * @param x
	 *            the pixel column
	 * @param y
	 *            the pixel line
	 * @param value
	 *            the value to set
	 */
	public abstract void setNumberValue(int x, int y, Number value);

	public abstract void setNumberValue(int index, Number value);

	/**
	 * 
	 * @param x
	 *            the column of the pixel
	 * @param y
	 *            the line of the pixel
	 * @return the value corresponding to the pixel at x,y
	 */
	public abstract Number getNumberValue(int x, int y);

	public abstract Number getNumberValue(int index);
	
	/**
	 * 
	 * @param channel
	 *            the channel of the pixel
	 * @param x
	 *            the column of the pixel
	 * @param y
	 *            the line of the pixel
	 * @return the integer corresponding to the pixel at x,y
	 */
	public abstract int getChannelIntValue(int channel, int x, int y);

	public abstract int getChannelIntValue(int channel, int index);

	/**
	 * Set the integer value of the pixel located at x,y
	 * 
	 * @param channel
	 *            the channel of the pixel
	 * @param x
	 *            the pixel column
	 * @param y
	 *            the pixel line
	 * @param value
	 *            the value to set
	 */
	public abstract void setChannelIntValue(int channel, int x, int y, int value);

	public abstract void setChannelIntValue(int channel, int index, int value);

	/**
	 * 
	 * @param channel
	 *            the channel of the pixel
	 * @param x
	 *            the column of the pixel
	 * @param y
	 *            the line of the pixel
	 * @return the double corresponding to the pixel at x,y
	 */
	public abstract double getChannelDoubleValue(int channel, int x, int y);

	public abstract double getChannelDoubleValue(int channel, int index);

	/**
	 * Set the double value of the pixel located at x,y
	 * 
	 * @param channel
	 *            the channel of the pixel
	 * @param x
	 *            the pixel column
	 * @param y
	 *            the pixel line
	 * @param value
	 *            the value to set
	 */
	public abstract void setChannelDoubleValue(int channel, int x, int y, double value);

	public abstract void setChannelDoubleValue(int channel, int index, double value);

	/**
	 * Set the value of the pixel located at x,y
	 * 
	 * @param channel
	 *            the channel of the pixel
	 * @param x
	 *            the pixel column
	 * @param y
	 *            the pixel line
	 * @param value
	 *            the value to set
	 */
	public abstract void setChannelNumberValue(int channel, int x, int y, Number value);

	public abstract void setChannelNumberValue(int channel, int index, Number value);

	/**
	 * 
	 * @param channel
	 *            the channel of the pixel
	 * @param x
	 *            the column of the pixel
	 * @param y
	 *            the line of the pixel
	 * @return the value corresponding to the pixel at x,y
	 */
	public abstract Number getChannelNumberValue(int channel, int x, int y);

	public abstract Number getChannelNumberValue(int channel, int index);

	/**
	 * @return the number of channel of the image
	 */
	public int getChannelNumber() {
		return DEFAULT_CHANNEL_NUMBER;
	}

	/**
	 * Create an ImageData corresponding to the TaggedImage given whose x,y,width and height have been set to the crop values.
	 * 
	 * @param taggedImage
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @return
	 * @throws JSONException
	 */
	public static ImageData createImageData(TaggedImage taggedImage, int x, int y, int width, int height) throws JSONException {
		SimpleImageData res = createImageData(taggedImage);
		if (res != null) {
			res.setCrop(x, y, width, height);
		}
		return res;
	}

	/**
	 * Create an ImageData corresponding to the dataBuf given as the pixelType given. Beware only with certain pixel type it is possible to compute the wished ImageData.
	 * 
	 * @param dataBuf
	 * @param pixelType
	 * @return the ImageData
	 * @throws JSONException
	 */
	public static SimpleImageData createImageData(ByteBuffer dataBuf, String pixelType, int width, int height, int bitDepth) throws JSONException {
		SimpleImageData data;
		switch (pixelType) {
		case "GRAY32Float":
			// The buffer must hold at least width * height values, or get throws
			// BufferUnderflowException.
			float[] pixelFloat = new float[width * height];
			dataBuf.asFloatBuffer().get(pixelFloat);
			data = new FloatImageData(width, height, bitDepth, pixelFloat);
			break;
		case "GRAY64Float":
			double[] pixelDouble = new double[width * height];
			dataBuf.asDoubleBuffer().get(pixelDouble);
			data = new DoubleImageData(width, height, pixelDouble);
			break;
		case "GRAY8":
			// This uses the buffer's backing array directly, so the buffer must be array-backed,
			// and any bytes past width * height are kept.
			data = new ByteImageData(width, height, bitDepth, dataBuf.array());
			break;
		case "GRAY11":
		case "GRAY12":
		case "GRAY14":
		case "GRAY16":
			short[] pixelShort = new short[width * height];
			dataBuf.asShortBuffer().get(pixelShort);
			data = new ShortImageData(width, height, bitDepth, pixelShort);
			break;
		case "RGB32":
			data = new RGBAMergedImageData(width, height, bitDepth, dataBuf.array());
			break;
		case "RGB64":
			// Three shorts per pixel are read from the buffer here.
			short[] pixelShortRgb = new short[3 * width * height];
			dataBuf.asShortBuffer().get(pixelShortRgb);
			data = new RGBA64MergedImageData(width, height, bitDepth, pixelShortRgb);
			break;
		default:
			// Unknown pixel types give null after logging, so callers must handle a null result.
			data = null;
			Logger.log(ELogLevel.LOG_ERROR, "Dont' know how to handle images with " + pixelType + " pixel type.");
			break;
		}
		return data;
	}

	/**
	 * Create an ImageData corresponding to the TaggedImage given. Beware only with certain pixel type it is possible to compute the wished ImageData.
	 * 
	 * @param taggedImage
	 * @return
	 * @throws JSONException
	 */
	public static SimpleImageData createImageData(TaggedImage taggedImage) throws JSONException {
		SimpleImageData res = null;

		// A null taggedImage maps to the empty pixel type, so it falls through to the default case
		// and returns null.
		String pixelType = taggedImage == null ? "" : MMTags.getPixelType(taggedImage.metadata);
		switch (pixelType) {
		case "GRAY32Float":
			res = new FloatImageData(taggedImage);
			break;
		case "GRAY64Float":
			res = new DoubleImageData(taggedImage);
			break;
		case "GRAY8":
			res = new ByteImageData(taggedImage);
			break;
		case "GRAY11":
		case "GRAY12":
		case "GRAY14":
		case "GRAY16":
			res = new ShortImageData(taggedImage);
			break;
		case "RGB32":
			// Split channel arrays select the split class; any other pixel layout is treated as
			// merged.
			if (taggedImage.pixels instanceof byte[][]) {
				res = new RGBSplitImageData(taggedImage);
			} else {
				res = new RGBAMergedImageData(taggedImage);
			}
			break;
		case "RGB64":
			if (taggedImage.pixels instanceof short[][]) {
				res = new RGB64SplitImageData(taggedImage);
			} else {
				res = new RGBA64MergedImageData(taggedImage);
			}
			break;
		default:
			Logger.log(ELogLevel.LOG_ERROR, "Dont' know how to handle images with " + pixelType + " pixel type.");
			break;
		}

		return res;
	}

	/**
	 * Create an ImageData from an ImageProcessor
	 * 
	 * @param processor
	 * @return
	 */
	public static ImageData createImageData(ImageProcessor processor) {
		Object pixels = processor.getPixels();
		int imgWidth = processor.getWidth();
		int imgHeight = processor.getHeight();
		int imgBitDepth = processor.getBitDepth();
		if (pixels instanceof byte[]) {
			return new ByteImageData(imgWidth, imgHeight, imgBitDepth, (byte[]) pixels);
		} else if (pixels instanceof short[]) {
			return new ShortImageData(imgWidth, imgHeight, imgBitDepth, (short[]) pixels);
		} else if (pixels instanceof float[]) {
			return new FloatImageData(imgWidth, imgHeight, imgBitDepth, (float[]) pixels);
		}
		// Only byte, short and float processors are handled; any other pixel array type gives
		// null.
		return null;
	}

	/**
	 * Create an ImageData from raw pixels (array or ByteBuffer) of the given pixel size in bytes
	 * 
	 * @param width
	 * @param height
	 * @param bitDepth
	 * @param pixelSize
	 * @param pixels
	 * @return the ImageData, or null if the pixel size is not handled
	 */
	public static ImageData createImageData(int width, int height, int bitDepth, int pixelSize, Object pixels) {
		ImageData res = null;

		// The buffer is rewound so that reads start at position 0 whatever state the caller left
		// it in.
		if (pixels instanceof ByteBuffer) {
			((ByteBuffer) pixels).rewind();
		}

		switch (pixelSize) {
		case 1:
			byte[] dataByte;
			if (pixels instanceof ByteBuffer) {
				((ByteBuffer) pixels).rewind();
				// The whole capacity is copied, not width * height, so a larger buffer gives a
				// larger array.
				dataByte = new byte[((ByteBuffer) pixels).capacity()];
				((ByteBuffer) pixels).get(dataByte);
			} else {
				dataByte = (byte[]) pixels;
			}
			res = new ByteImageData(width, height, bitDepth, dataByte);
			break;
		case 2:
			short[] dataShort;
			if (pixels instanceof ByteBuffer) {
				dataShort = new short[((ByteBuffer) pixels).capacity() / pixelSize];
				((ByteBuffer) pixels).asShortBuffer().get(dataShort);
			} else {
				dataShort = (short[]) pixels;
			}
			res = new ShortImageData(width, height, bitDepth, dataShort);
			break;
		case 4:
			// With 4-byte pixels, a bit depth of 32 means float data; any other depth is read as
			// 8-bit RGB.
			if (bitDepth == 32) {
				float[] dataFloat;
				if (pixels instanceof ByteBuffer) {
					dataFloat = new float[((ByteBuffer) pixels).capacity() / pixelSize];
					((ByteBuffer) pixels).asFloatBuffer().get(dataFloat);
				} else {
					dataFloat = (float[]) pixels;
				}
				res = new FloatImageData(width, height, bitDepth, dataFloat);
			} else {
				if (pixels instanceof ByteBuffer) {
					((ByteBuffer) pixels).rewind();
					// Three bytes per pixel are read from the buffer and placed in 4-byte slots,
					// swapping the first and third bytes of each pixel. The fourth byte is left at
					// 0. For example, input bytes a,b,c become c,b,a,0.
					dataByte = new byte[width * height * 4];
					for (int i = 0; i < dataByte.length; i++) {
						switch ((i) % 4) {
						case 0:
							dataByte[i + 2] = ((ByteBuffer) pixels).get();
							break;
						case 1:
							dataByte[i] = ((ByteBuffer) pixels).get();
							break;
						case 2:
							dataByte[i - 2] = ((ByteBuffer) pixels).get();
							break;
						default:
							break;
						}
					}
					res = new RGBAMergedImageData(width, height, bitDepth, dataByte);
				} else {
					if (pixels instanceof byte[]) {
						byte[] dataRGBByte = (byte[]) pixels;
						res = new RGBAMergedImageData(width, height, bitDepth, dataRGBByte);
					} else if (pixels instanceof int[]) {
						byte[] bytePixels = RGBAMergedImageData.convertIntRgbToByteRgb((int[]) pixels);
						res = new RGBAMergedImageData(width, height, bitDepth, bytePixels);
					} else {
						// Pixels of an unknown type still give a merged object, but with null
						// data.
						res = new RGBAMergedImageData(width, height, bitDepth, null);
					}
				}
			}
			break;
		case 8:
			// Bit depths above 16 with 8-byte pixels leave res null, so the error below is logged.
			if (bitDepth <= 16) {

				if (pixels instanceof short[][]) {
					res = new RGB64SplitImageData(width, height, bitDepth, (short[][]) pixels);
				} else if (pixels instanceof short[]) {
					res = new RGBA64MergedImageData(width, height, bitDepth, (short[]) pixels);
				} else if (pixels instanceof ByteBuffer) {
					((ByteBuffer) pixels).rewind();
					// This uses the same 3-in-4 reordering as the 4-byte case, but with shorts,
					// using the buffer's byte order.
					short[] dataShortRGB = new short[width * height * 4];
					for (int i = 0; i < dataShortRGB.length; i++) {
						switch ((i) % 4) {
						case 0:
							dataShortRGB[i + 2] = ((ByteBuffer) pixels).getShort();
							break;
						case 1:
							dataShortRGB[i] = ((ByteBuffer) pixels).getShort();
							break;
						case 2:
							dataShortRGB[i - 2] = ((ByteBuffer) pixels).getShort();
							break;
						default:
							break;
						}
					}
					res = new RGBA64MergedImageData(width, height, bitDepth, dataShortRGB);
				} else {
					res = new RGBA64MergedImageData(width, height, bitDepth, null);
				}

			}
			break;
		default:
			break;
		}

		if (res == null) {
			Logger.log(ELogLevel.LOG_ERROR, "Dont' know how to handle images with " + pixelSize + " byte pixels. " + width + " " + height + " " + bitDepth + " " + pixelSize + " "
					+ pixels);
		}
		return res;
	}

	/**
	 * @return the full actual Width, not the cropped one.
	 */
	public int getFullWidth() {
		return width;
	}

	/**
	 * @return the full actual Height, not the cropped one.
	 */
	public int getFullHeight() {
		return height;
	}

	/**
	 * @return the currently allocated width, the cropped one.
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * @return the currently allocated height, the cropped one.
	 */
	public int getHeight() {
		return height;
	}
	
	public abstract ImageProcessor getImageProcessor();

	public abstract ImageData createCompatibleImageData(int width, int height);

	public final ImageData createCompatibleImageData() {
		return createCompatibleImageData(getFullWidth(), getFullHeight());
	}

	public abstract ImageData copy();

	public int getBitDepth() {
		return bitDepth;
	}

	/**
	 * Downsamples this image into destData at the given offset, picking the center pixel of each block.
	 */
	public ImageData createMini(int newWidth, int newHeight, ImageData destData, int xOffset, int yOffset) {
		if (destData == null) {
			destData = this.createCompatibleImageData(newWidth, newHeight);
		}
		if (newWidth > 0 && newHeight > 0) {
			for (int chanNum = 0; chanNum < this.getChannelNumber(); chanNum++) {
				int pixelWidth = getWidth() / newWidth;
				int widthMod = getWidth() % newWidth;
				int pixelHeight = getHeight() / newHeight;
				int heightMod = getHeight() % newHeight;
				int minX;
				int minY = 0;
				int maxX;
				int maxY = pixelHeight;
				int xModCount;
				int yModCount = 0;
				for (int y = 0; y < newHeight; y++) {
					xModCount = 0;
					minX = 0;
					maxX = pixelWidth;
					for (int x = 0; x < newWidth; x++) {
						// The sample is the midpoint of the current block, which for the first
						// block is pixelWidth/2.
						destData.setChannelIntValue(chanNum, x + xOffset, y + yOffset, getChannelIntValue(chanNum, (maxX + minX) / 2, (maxY + minY) / 2));
						minX = maxX;
						maxX = minX + pixelWidth;
						// The test runs before the remainder is added, so the first extra pixel
						// goes to the second block at the earliest.
						if (xModCount >= newWidth) {
							maxX++;
							xModCount -= newWidth;
						}
						xModCount += widthMod;
						// Blocks are clamped to the source edge so that the midpoint never indexes
						// past the image.
						maxX = Math.min(this.getWidth(), maxX);
					}
					minY = maxY;
					maxY = minY + pixelHeight;
					if (yModCount >= newHeight) {
						maxY++;
						yModCount -= newHeight;
					}
					yModCount += heightMod;
					maxY = Math.min(this.getHeight(), maxY);
				}
			}
		}
		return destData;
	}

	public final ImageData createMini(int newWidth, int newHeight) {
		// Offset 0,0 on a fresh compatible image of the target size.
		return createMini(newWidth, newHeight, createCompatibleImageData(newWidth, newHeight), 0, 0);
	}

	public abstract ImageData createCrop(int x, int y, int width, int height);

	/**
	 * Hash and equality use only the dimensions and bit depth, not pixel content, so two images of
	 * the same size with different pixels compare equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + bitDepth;
		result = prime * result + height;
		result = prime * result + width;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ImageData other = (ImageData) obj;
		if (bitDepth != other.bitDepth)
			return false;
		if (height != other.height)
			return false;
		if (width != other.width)
			return false;
		return true;
	}

	/**
	 * @return the pixel size in bytes for this image data
	 */
	public abstract int getPixelSize();

	/**
	 * @return the pixel size on disk in bytes for this image data.
	 */
	public int getPixelSizeOnDisk() {
		return getPixelSize();
	}

	/**
	 * @param imageWidth
	 * @param imageHeight
	 * @return the actual resolution that will be displayed on the screen (+/- pixel accuracy) for a full resolution image of the given dimensions.
	 */
	public static double getEffectiveFXRatio(int imageWidth, int imageHeight) {
		WidthHeight effectiveFXSize = ImageData.getEffectiveFXSize(imageWidth, imageHeight);
		// The ratio is full width over displayed width. For example, 4000 over 1000 gives 4.0.
		return ((double) imageWidth) / ((double) effectiveFXSize.getWidth());
	}

	/**
	 * @return true if this image data represents floating data.
	 */
	public boolean isFloatingData() {
		return false;
	}

	/**
	 * @param x
	 *            x coordinate of start point
	 * @param y
	 *            y coordinate of start point
	 * @param length
	 *            line length
	 * @return a ByteBuffer containing `length` pixels of 1 line beginning at point (x, y).
	 */
	public abstract ByteBuffer getLineByteBuffer(int x, int y, int length);

	/**
	 * @return a ByteBuffer containing the whole image data.
	 */
	public final ByteBuffer getByteBuffer(CachedByteBuffer cachedByteBuffer) {
		return getByteBuffer(cachedByteBuffer, 0, 0, this.getFullWidth(), this.getFullHeight());
	}

	/**
	 * @return a ByteBuffer containing the given region of the image data, padded with zeros outside the image.
	 */
	public ByteBuffer getByteBuffer(CachedByteBuffer cachedByteBuffer, int x, int y, int tileWidth, int tileHeight) {
		// The buffer is filled row by row with the tile's full area, so its size is tileWidth *
		// tileHeight * getPixelSizeOnDisk().
		ByteBuffer buffer = cachedByteBuffer.allocateByteBufferMemo(tileWidth * tileHeight * this.getPixelSizeOnDisk());
		for (int curY = y; curY < y + tileHeight; curY++) {
			for (int curX = x; curX < x + tileWidth; curX++) {
				// Only the right and bottom edges are checked; negative x or y are not padded.
				if (curX < this.getFullWidth() && curY < this.getFullHeight()) {
					putInBuffer(buffer, curX, curY);
				} else {
					putZeroInBuffer(buffer);
				}
			}
		}
		// The buffer is rewound so the caller reads from the start.
		buffer.rewind();
		return buffer;
	}

	/*
	 * Writes a black pixel, used when the tile exceeds the image edge.
	 */
	public void putZeroInBuffer(ByteBuffer buffer) {
		// This must write exactly getPixelSizeOnDisk() bytes to stay aligned with putInBuffer.
		for (int i = 0; i < this.getPixelSizeOnDisk(); i++) {
			buffer.put((byte) 0);
		}
	}

	public final void copyTo(ImageDataPixelDestination dest) {
		copyTo(dest, 0, 0, this.getFullWidth(), this.getFullHeight());
	}

	public void copyTo(ImageDataPixelDestination dest, int x, int y, int width, int height) {
		int destOffset = 0;
		// destOffset counts pixels across the whole requested region, so out-of-image pixels are
		// skipped but still take up a slot.
		for (int curY = y; curY < y + height; curY++) {
			for (int curX = x; curX < x + width; curX++) {
				if (curX < this.getFullWidth() && curY < this.getFullHeight()) {
					putInBuffer(dest, destOffset, curX, curY);
				}
				destOffset++;
			}
		}
	}

	protected abstract void putInBuffer(ImageDataPixelDestination dest, int destOffset, int x, int y);

	/**
	 * @return The width of one tile
	 */
	public int getTileWidth() {
		return getFullWidth();
	}

	/**
	 * @return The height of one tile
	 */
	public int getTileHeight() {
		return getFullHeight();
	}

	/**
	 * Writes the pixel at x,y into the buffer.
	 */
	abstract void putInBuffer(ByteBuffer buffer, int x, int y);

	/**
	 * @return false if only one tile, true otherwise
	 */
	public boolean isTiled() {
		// In the base class the tile equals the full image, so this returns false unless a
		// subclass overrides the tile size.
		return getTileWidth() != getFullWidth() || getTileHeight() != getFullHeight();
	}

	public abstract <T> T visit(ImageDataVisitor<T> visitor);

	public ImageData getPyramidalImageData() {
		return null;
	}

	public abstract DoubleIterator doubleIterator();

}
