/*
 * Identity flipper: every pixel method returns its input array untouched and the metadata is not
 * changed, so apply just wraps the pixels, converted first for packed int or long input, in a new
 * TaggedImage.
 */
package basicElement.imageFlipper;

import com.galrolia.config.iis.devices.camera.ImageFlipperType;

import org.json.JSONObject;

public class NoFlip extends ImageFlipper {

	@Override
	protected byte[] from8BitsGray(byte[] array, int width, int height) {
		return array;
	}

	@Override
	protected short[] from16BitsGray(short[] array, int width, int height) {
		return array;
	}

	@Override
	protected byte[] from8BitsRGB(byte[] array, int width, int height) {
		return array;
	}

	@Override
	protected short[] from16BitsRGB(short[] array, int width, int height) {
		return array;
	}

	@Override
	protected void adjustMetadata(JSONObject tags) {
	}

	@Override
	public ImageFlipperType getType() {
		return ImageFlipperType.NO_FLIP;
	}
}
