/*
 * Checks four pixel-by-pixel projections of a stack of three 16-bit images: maximum, saturating
 * sum, median and population standard deviation.
 */
package basicElement.imageTreatment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.MdaImageImpl;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.ShortImageData;

import org.junit.jupiter.api.Test;

class DataShaperUtilitiesTest {

	/**
	 * Builds a 2 by 2 image from values in row-major order. 40000 does not fit a signed short, and
	 * the checks expect it read back as 40000.
	 */
	private static ShortImageData image(int... values) {
		short[] pixels = new short[values.length];
		for (int i = 0; i < values.length; i++) {
			pixels[i] = (short) values[i];
		}
		return new ShortImageData(2, 2, 16, pixels);
	}

	/**
	 * Reads the pixels back in the same row-major order, so the results compare directly with the
	 * expected arrays.
	 */
	private static int[] values(ImageData data) {
		int[] res = new int[data.getWidth() * data.getHeight()];
		for (int i = 0; i < res.length; i++) {
			res[i] = data.getIntValue(i % data.getWidth(), i / data.getWidth());
		}
		return res;
	}

	@Test
	void projectsA16BitStackPixelByPixel() {
		ShortImageData a = image(2, 10, 40000, 0);
		ShortImageData b = image(4, 20, 40000, 0);
		ShortImageData c = image(9, 60, 40000, 3);
		MdaImage[] stack = { new MdaImageImpl(a), new MdaImageImpl(b), new MdaImageImpl(c) };

		assertArrayEquals(new int[] { 9, 60, 40000, 3 }, values(DataShaperUtilities.computeMax(new ImageData[] { a, b, c })));
		// 120000 does not fit 16 bits: the sum saturates at 65535
		assertArrayEquals(new int[] { 15, 90, 65535, 3 }, values(DataShaperUtilities.computeSum(stack)));
		// The median of three values is the middle one: 2, 4, 9 gives 4, and 0, 0, 3 gives 0. For
		// that last pixel the deviation is sqrt(2), about 1.41, which rounds to 1.
		assertArrayEquals(new int[] { 4, 20, 40000, 0 }, values(DataShaperUtilities.computeMedian(stack)));
		// population deviation: 2, 4, 9 -> 2.94 rounds to 3; 10, 20, 60 -> 21.6 rounds to 22
		assertArrayEquals(new int[] { 3, 22, 0, 1 }, values(DataShaperUtilities.computeStandardDeviation(stack)));
	}
}
