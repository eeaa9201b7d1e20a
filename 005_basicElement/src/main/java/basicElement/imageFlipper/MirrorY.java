/*
 * Flips an image left to right in place by swapping column x with column width - 1 - x in every
 * row, returning the same array it received. Image size is unchanged, so the metadata is left
 * alone, and adjustCrop mirrors a crop's horizontal offset to match.
 */
package basicElement.imageFlipper;

import com.galrolia.config.iis.devices.camera.ImageFlipperType;

import org.json.JSONObject;

public class MirrorY extends ImageFlipper {

	@Override
	protected byte[] from8BitsGray(byte[] array, int width, int height) {
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width / 2; x++) {
				byte tmp = array[y * width + (width - x - 1)];
				array[y * width + (width - x - 1)] = array[y * width + x];
				array[y * width + x] = tmp;
		}

		return array;
	}

	@Override
	protected short[] from16BitsGray(short[] array, int width, int height) {
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width / 2; x++) {
				short tmp = array[y * width + (width - x - 1)];
				array[y * width + (width - x - 1)] = array[y * width + x];
				array[y * width + x] = tmp;
		}

		return array;
	}

	@Override
	protected byte[] from8BitsRGB(byte[] array, int width, int height) {
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width / 2; x++)
				for (int i = 0; i<3 ; i++) {
					int index1 = (y * width + x) * 4 + i;
					// For width 10, pixel x = 2 pairs with x = 7; sample i of a pixel sits at
					// pixel index times 4 plus i, and i covers the first three samples.
					int index2 = (y * width + (width - x - 1)) * 4 + i;
					byte tmp = array[index2];
					array[index2] = array[index1];
					array[index1] = tmp;
			}
		return array;
	}

	@Override
	protected short[] from16BitsRGB(short[] array, int width, int height) {
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width / 2; x++)
				for (int i = 0; i<3 ; i++) {
					int index1 = (y * width + x) * 4 + i;
					int index2 = (y * width + (width - x - 1)) * 4 + i;
					short tmp = array[index2];
					array[index2] = array[index1];
					array[index1] = tmp;
			}
		return array;
	}

	@Override
	protected void adjustMetadata(JSONObject tags) {
	}

	@Override
	public void adjustCrop(ImageCrop crop) {
		super.adjustCrop(crop);
		// x 0.2 with width 0.5 gives a new x of 0.3, the same columns seen from the other side.
		crop.setOffsetXRatio(1 - crop.getXRatio() - crop.getWidthRatio());
	}

	@Override
	public ImageFlipperType getType() {
		return ImageFlipperType.MIRROR_Y;
	}
}
