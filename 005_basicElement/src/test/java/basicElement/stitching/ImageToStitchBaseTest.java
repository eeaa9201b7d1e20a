/*
 * Checks that stitching finds the offset between two tiles cut from one random scene at known
 * places. The offset is taken both through a tile pair and through the correlation call directly.
 */
package basicElement.stitching;

import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.mda.postAcquisition.imageData.FloatImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.roi.PointInt;

import java.util.Random;

import org.junit.jupiter.api.Test;

class ImageToStitchBaseTest {

	/**
	 * Copies a width by height window starting at (x0, y0) out of the row-major scene, one row at
	 * a time.
	 */
	private static ImageData crop(float[] scene, int sceneWidth, int x0, int y0, int width, int height) {
		float[] pixels = new float[width * height];
		for (int y = 0; y < height; y++) {
			System.arraycopy(scene, (y + y0) * sceneWidth + x0, pixels, y * width, width);
		}
		return new FloatImageData(width, height, 16, pixels);
	}

	/** Phase correlation goes through the FFT replacement of stubs/libs. */
	@Test
	void correlationFindsAKnownShift() {
		int sceneWidth = 200;
		float[] scene = new float[sceneWidth * sceneWidth];
		// A fixed seed makes the scene, and so the expected offset, the same on every run.
		Random random = new Random(7);
		for (int i = 0; i < scene.length; i++) {
			scene[i] = random.nextFloat() * 1000;
		}
		ImageData first = crop(scene, sceneWidth, 20, 30, 96, 96);
		ImageData second = crop(scene, sceneWidth, 33, 22, 96, 96);

		// The anonymous pair supplies only the two crops, and getRelativeOffset works from them.
		ImageToStitchBase pair = new ImageToStitchBase("pair", 96, 96, 96, 96) {
			@Override
			public ImageData getImageData1() {
				return first;
			}

			@Override
			public ImageData getImageData2() {
				return second;
			}
		};
		// The second tile was cropped 13 pixels right of and 8 pixels above the first.
		assertEquals(new PointInt(13, -8), new PointInt(pair.getRelativeOffset().x, pair.getRelativeOffset().y));
		PointInt direct = CorrelationStitching.getOffsetByCorrelation(first, second);
		assertEquals(new PointInt(13, -8), new PointInt(direct.x, direct.y));
	}
}
