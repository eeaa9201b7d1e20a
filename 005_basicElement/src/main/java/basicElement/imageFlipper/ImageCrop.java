/*
 * Crops images to a rectangle given as fractions of the source width and height, turning each
 * fraction into pixels by truncating ratio times dimension. ImageFlipper.apply calls the from*
 * method matching the pixel layout, which copies the rectangle row by row into a new array. It
 * then calls adjustMetadata, which reads the still-original size from the tags, records the crop
 * origin and original size, and writes the cropped size. The setters let a flipper's adjustCrop
 * move the offsets to match a mirrored image.
 */
package basicElement.imageFlipper;

import basicElement.io.MMTags;

import com.galrolia.config.iis.devices.camera.ImageFlipperType;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageCrop extends ImageFlipper {
	/**
	 * Left edge as a fraction of the width; with width 640 and 0.25 the crop starts at column 160.
	 */
	private double offsetXRatio;
	private double offsetYRatio;
	private double cropWidthRatio;
	private double cropHeightRatio;

	public ImageCrop(double offsetXRatio, double offsetYRatio, double cropWidthRatio, double cropHeightRatio) {
		super();
		this.offsetXRatio = offsetXRatio;
		this.offsetYRatio = offsetYRatio;
		this.cropWidthRatio = cropWidthRatio;
		this.cropHeightRatio = cropHeightRatio;
	}

	@Override
	protected byte[] from8BitsGray(byte[] array, int width, int height) {
		byte[] newData;
		// A full-size crop returns the input array itself and never looks at the offsets.
		if (cropWidthRatio == 1 && cropHeightRatio == 1) 
			newData = array;
		else {
			int offsetX = getCropX(width);
			int offsetY = getCropY(height);		
			int cropWidth = getCropWidth(width);
			int cropHeight = getCropHeight(height);
			
			// Offset ratio plus size ratio on an axis must not exceed 1, otherwise the row copies
			// below run past the source array and System.arraycopy throws.
			newData = new byte[cropWidth * cropHeight];
	
			for (int y = 0; y < cropHeight; y++) {
				// Each output row y is a contiguous run of cropWidth pixels starting at source row
				// y + offsetY, column offsetX.
				System.arraycopy(array, (y + offsetY) * width + offsetX, newData, y * cropWidth, cropWidth);
			}	
		}
		
		return newData;
	}

	@Override
	public int adjustWidth(int imageWidth, int imageHeight) {
		return getCropWidth(imageWidth);
	}

	@Override
	public int adjustHeight(int imageWidth, int imageHeight) {
		return getCropHeight(imageHeight);
	}

	/**
	 * Truncates toward zero, so height 481 with ratio 0.5 gives 240 rows.
	 */
	public int getCropHeight(int height) {
		return (int) (this.cropHeightRatio * height);
	}

	public int getCropWidth(int width) {
		return (int) (this.cropWidthRatio * width);
	}

	public int getCropY(int height) {
		return (int) (this.offsetYRatio * height);
	}

	public int getCropX(int width) {
		return (int) (this.offsetXRatio * width);
	}


	@Override
	protected short[] from16BitsGray(short[] array, int width, int height) {
		short[] newData;
		if (cropWidthRatio == 1 && cropHeightRatio == 1) 
			newData = array;
		else {
			int offsetX = getCropX(width);
			int offsetY = getCropY(height);		
			int cropWidth = getCropWidth(width);
			int cropHeight = getCropHeight(height);
			
			newData = new short[cropWidth * cropHeight];
	
			for (int y = 0; y < cropHeight; y++) {
				System.arraycopy(array, (y + offsetY) * width + offsetX, newData, y * cropWidth, cropWidth);
			}	
		}
		
		return newData;
	}

	@Override
	protected byte[] from8BitsRGB(byte[] array, int width, int height) {
		byte[] newData;
		if (cropWidthRatio == 1 && cropHeightRatio == 1) 
			newData = array;
		else {
			int offsetX = getCropX(width);
			int offsetY = getCropY(height);	
			int cropWidth = getCropWidth(width);
			int cropHeight = getCropHeight(height);
			
			// Four samples per pixel, so every pixel offset and run length is scaled by 4.
			newData = new byte[4 * cropWidth * cropHeight];
	
			for (int y = 0; y < cropHeight; y++) {
				System.arraycopy(array, ((y + offsetY) * width + offsetX) * 4, newData, y * cropWidth * 4, cropWidth * 4);
			}			
		}

		return newData;
	}

	@Override
	protected short[] from16BitsRGB(short[] array, int width, int height) {
		short[] newData;
		if (cropWidthRatio == 1 && cropHeightRatio == 1) 
			newData = array;
		else {
			int offsetX = getCropX(width);
			int offsetY = getCropY(height);	
			int cropWidth = getCropWidth(width);
			int cropHeight = getCropHeight(height);
			
			newData = new short[4 * cropWidth * cropHeight];
	
			for (int y = 0; y < cropHeight; y++) {
				System.arraycopy(array, ((y + offsetY) * width + offsetX) * 4, newData, y * cropWidth * 4, cropWidth * 4);
			}			
		}

		return newData;
	}

	@Override
	protected void adjustMetadata(JSONObject tags) throws JSONException {
		// These must be read before setWidth and setHeight below overwrite them, since the crop
		// origin and size are derived from the original dimensions.
		int originalWidth = MMTags.getWidth(tags);
		int originalHeight = MMTags.getHeight(tags);
		int cropX = getCropX(originalWidth);
		int cropY = getCropY(originalHeight);
		int cropWidth = getCropWidth(originalWidth);
		int cropHeight = getCropHeight(originalHeight);

		MMTags.setCrop(tags, cropX, cropY, originalWidth, originalHeight);
		MMTags.setWidth(tags, cropWidth);
		MMTags.setHeight(tags, cropHeight);
	}

	public double getWidthRatio() {
		return this.cropWidthRatio;
	}

	public double getHeightRatio() {
		return this.cropHeightRatio;
	}

	public double getXRatio() {
		return this.offsetXRatio;
	}

	public double getYRatio() {
		return this.offsetYRatio;
	}

	public void setOffsetXRatio(double offsetXRatio) {
		this.offsetXRatio = offsetXRatio;
	}

	public void setOffsetYRatio(double offsetYRatio) {
		this.offsetYRatio = offsetYRatio;
	}

	public void setCropWidthRatio(double cropWidthRatio) {
		this.cropWidthRatio = cropWidthRatio;
	}

	public void setCropHeightRatio(double cropHeightRatio) {
		this.cropHeightRatio = cropHeightRatio;
	}

	@Override
	public ImageFlipperType getType() {
		return ImageFlipperType.CROP;
	}
}
