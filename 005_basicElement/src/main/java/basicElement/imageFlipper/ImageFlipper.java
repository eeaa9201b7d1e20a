/*
 * Base class for pixel-array transforms on tagged images, with a factory that picks a subclass
 * from an ImageFlipperType. apply reads the bytes per pixel, width and height from the image
 * metadata and hands the pixels to the matching from* method. It wraps the result with the same
 * metadata object, then lets adjustMetadata edit that shared object. Subclasses supply the gray
 * and interleaved RGB cases; the concrete overloads here route planar RGB and packed int or long
 * RGB back through them.
 */
package basicElement.imageFlipper;

import basicElement.io.MMTags;
import basicElement.mda.postAcquisition.TaggedImage;
import basicElement.mda.postAcquisition.imageData.RGBA64MergedImageData;
import basicElement.mda.postAcquisition.imageData.RGBAMergedImageData;

import com.galrolia.api.logging.ELogLevel;
import com.galrolia.config.iis.devices.camera.ImageFlipperType;
import com.galrolia.utils.logger.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ImageFlipper {
	
	public final TaggedImage apply(TaggedImage image) throws JSONException {
		TaggedImage res = image;		
		
		int pixelSize = MMTags.getBytesPerPixel(image.metadata);
		int width = MMTags.getWidth(image.metadata);
		int height = MMTags.getHeight(image.metadata);
		
		// 1 and 2 are single-sample gray pixels, 4 and 8 are RGB with four 8-bit or 16-bit samples
		// per pixel; a pixel array of an unexpected type falls through and leaves res as the input
		// image.
		switch (pixelSize) {
			case 1:
				res = new TaggedImage(from8BitsGray((byte []) image.pixels, width, height), image.metadata);
				break;
			case 2:
				res = new TaggedImage(from16BitsGray((short []) image.pixels, width, height), image.metadata);
				break;
			case 4:
				if (image.pixels instanceof byte[]) {
					res = new TaggedImage(from8BitsRGB((byte[]) image.pixels, width, height), image.metadata);
				} else if (image.pixels instanceof byte[][]) {
					res = new TaggedImage(from8BitsRGB((byte[][]) image.pixels, width, height), image.metadata);
				} else if (image.pixels instanceof int[]) {
					res = new TaggedImage(from8BitsRGB((int[]) image.pixels, width, height), image.metadata);
				}
				break;
			case 8:
				if (image.pixels instanceof short[]) {
					res = new TaggedImage(from16BitsRGB((short[]) image.pixels, width, height), image.metadata);
				} else if (image.pixels instanceof short[][]) {
					res = new TaggedImage(from16BitsRGB((short[][]) image.pixels, width, height), image.metadata);
				} else if (image.pixels instanceof long[]) {
					res = new TaggedImage(from16BitsRGB((long[]) image.pixels, width, height), image.metadata);
				}
				break;
			// An unsupported size is only logged, so the input image is returned and
			// adjustMetadata still runs on it.
			default:
				Logger.log(ELogLevel.LOG_ERROR, "Dont' know how to handle images with " + pixelSize + " byte pixels.");
				new Exception("Dont' know how to handle images with " + pixelSize + " byte pixels.").printStackTrace();
				break;
		}
		
		// res.metadata is the same object as image.metadata, so the caller's metadata is changed
		// too.
		adjustMetadata(res.metadata);

		return res;
	}

	protected abstract byte[] from8BitsGray(byte [] array, int width, int height);

	protected abstract short[] from16BitsGray(short[] array, int width, int height);
	
	protected 	abstract byte[] from8BitsRGB(byte[] array, int width, int height);

	/**
	 * Each plane holds one sample per pixel, so it is transformed as a gray image of the same
	 * width and height.
	 */
	protected byte[][] from8BitsRGB(byte[][] pix, int width, int height) {
		byte[][] res = new byte[pix.length][];
		
		for (int i=0 ; i<res.length ; i++)
			res[i] = from8BitsGray(pix[i], width, height);

		return res;
	}
	
	protected Object from8BitsRGB(int[] pixels, int width, int height) {
		return from8BitsRGB(RGBAMergedImageData.convertIntRgbToByteRgb(pixels), width, height);
	}

	protected abstract short[] from16BitsRGB(short[] array, int width, int height);

	protected short[][] from16BitsRGB(short[][] pix, int width, int height) {
		short[][] res = new short[pix.length][];
		
		for (int i=0 ; i<res.length ; i++)
			res[i] = from16BitsGray(pix[i], width, height);

		return res;
	}

	protected Object from16BitsRGB(long[] pixels, int width, int height) {
		return from16BitsRGB(RGBA64MergedImageData.convertLongRgbToShortRgb(pixels), width, height);
	}

	protected abstract void adjustMetadata(JSONObject tags) throws JSONException;
	
	public void adjustCrop(ImageCrop crop) {
	}

	public int adjustWidth(int imageWidth, int imageHeight) {
		return imageWidth;
	}

	public int adjustHeight(int imageWidth, int imageHeight) {
		return imageHeight;
	}

	public abstract ImageFlipperType getType();

	/**
	 * NO_FLIP and every type not listed get a NoFlip; a null type throws NullPointerException from
	 * the switch.
	 */
	public static ImageFlipper getFlipper(ImageFlipperType type) {
		switch (type) {
			case MIRROR_X:
				return new MirrorX();
			case MIRROR_Y:
				return new MirrorY();
			case ROTATION_180:
				return new Rotation180();
			case ROTATION_90CLOCK:
				return new Rotation90();
			case ROTATION_90TRIGO:
				return new Rotation270();

			case NO_FLIP:
			default:
				return new NoFlip();
		}
	}
}
