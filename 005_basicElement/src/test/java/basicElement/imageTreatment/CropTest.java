/*
 * Checks that cropping a 4 by 3 16-bit image keeps the requested 2 by 2 rectangle, counted from
 * its top-left corner.
 */
package basicElement.imageTreatment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;

import org.junit.jupiter.api.Test;

class CropTest {

	@Test
	void cropKeepsTheRectangleFromItsTopLeftCorner() {
		short[] pixels = new short[4 * 3];
		for (int y = 0; y < 3; y++) {
			for (int x = 0; x < 4; x++) {
				// Each pixel holds 10y + x, so a crop at (1, 1) should give 11, 12 on its first
				// row and 21, 22 on its second.
				pixels[y * 4 + x] = (short) (10 * y + x);
			}
		}
		ImageData crop = new Crop(1, 1, 2, 2).compute(new ShortImageData(4, 3, 16, pixels));
		assertEquals(2, crop.getWidth());
		assertEquals(2, crop.getHeight());
		assertArrayEquals(new short[] { 11, 12, 21, 22 }, ((ShortImageData) crop).getData());
	}
}
