/*
 * Flips an image top to bottom in place by swapping row y with row height - 1 - y across the top
 * half, returning the same array it received. Image size is unchanged, so the metadata is left
 * alone, and adjustCrop mirrors a crop's vertical offset to keep it on the same content.
 */
package basicElement.imageFlipper;

import com.galrolia.config.iis.devices.camera.ImageFlipperType;

import org.json.JSONObject;

public class MirrorX extends ImageFlipper {

	@Override
	protected byte[] from8BitsGray(byte[] array, int width, int height) {
		// Only height / 2 rows are visited, so the middle row of an odd-height image stays put and
		// no pair is swapped twice.
		for (int y = 0; y < height / 2; y++)
			for (int x = 0; x < width; x++) {
				byte tmp = array[(height - y - 1) * width + x];
				array[(height - y - 1) * width + x] = array[y * width + x];
				array[y * width + x] = tmp;
		}

		return array;
	}

	@Override
	protected short[] from16BitsGray(short[] array, int width, int height) {
		for (int y = 0; y < height / 2; y++)
			for (int x = 0; x < width; x++) {
				short tmp = array[(height - y - 1) * width + x];
				array[(height - y - 1) * width + x] = array[y * width + x];
				array[y * width + x] = tmp;

		}
		return array;
	}

	@Override
	protected byte[] from8BitsRGB(byte[] array, int width, int height) {
		for (int y = 0; y < height / 2; y++)
			for (int x = 0; x < width; x++)
				for (int i = 0; i<3 ; i++) {
					int index1 = (y * width + x) * 4 + i;
					int index2 = ((height - y - 1) * width + x) * 4 + i;
					byte tmp = array[index2];
					array[index2] = array[index1];
					array[index1] = tmp;
			}
		return array;
	}

	@Override
	protected short[] from16BitsRGB(short[] array, int width, int height) {
		for (int y = 0; y < height / 2; y++)
			for (int x = 0; x < width; x++)
				for (int i = 0; i<3 ; i++) {
					int index1 = (y * width + x) * 4 + i;
					int index2 = ((height - y - 1) * width + x) * 4 + i;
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
		// The crop's bottom edge becomes its top: y 0.1 with height 0.3 gives a new y of 0.6.
		crop.setOffsetYRatio(1 - crop.getYRatio() - crop.getHeightRatio());
	}

	@Override
	public ImageFlipperType getType() {
		return ImageFlipperType.MIRROR_X;
	}
}
