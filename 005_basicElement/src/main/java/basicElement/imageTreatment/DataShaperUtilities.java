package basicElement.imageTreatment;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.ToDoubleFunction;

/**
 * Per-pixel projections of a stack of images (maximum, sum, median, standard deviation), for every
 * pixel type. The result has the type of the first image and the smallest width, height and
 * channel count of the stack; integer results are rounded and saturate at the largest value the
 * type holds, so a sum of 16-bit images stops at 65535 instead of wrapping.
 */
public final class DataShaperUtilities {

	private DataShaperUtilities() {
	}

	public static ImageData computeMax(ImageData[] datas) {
		return project(datas, values -> {
			// Starts from the first value; never empty, since project only runs with at least one
			// image.
			double max = values[0];
			for (double value : values) {
				max = Math.max(max, value);
			}
			return max;
		});
	}

	public static ImageData computeSum(MdaImage[] images) {
		return project(getDatas(images), values -> {
			// For 16-bit data, 40000 + 30000 = 70000 is stored as 65535.
			double sum = 0;
			for (double value : values) {
				sum += value;
			}
			return sum;
		});
	}

	/**
	 * With an even image count the median is the mean of the two middle values, e.g. 1, 2, 4, 9
	 * gives 3.
	 */
	public static ImageData computeMedian(MdaImage[] images) {
		return project(getDatas(images), values -> {
			// Sorts a copy of the per-pixel values.
			double[] sorted = values.clone();
			Arrays.sort(sorted);
			int middle = sorted.length / 2;
			return sorted.length % 2 == 1 ? sorted[middle] : (sorted[middle - 1] + sorted[middle]) / 2;
		});
	}

	/**
	 * Population standard deviation (divided by the image count, as the on-the-fly processor does),
	 * e.g. 2, 4, 4, 4, 5, 5, 7, 9 gives 2.
	 */
	public static ImageData computeStandardDeviation(MdaImage[] images) {
		return project(getDatas(images), values -> {
			double mean = 0;
			for (double value : values) {
				mean += value;
			}
			mean /= values.length;
			double squares = 0;
			for (double value : values) {
				squares += (value - mean) * (value - mean);
			}
			// Divides by n, not n - 1.
			return Math.sqrt(squares / values.length);
		});
	}

	private static ImageData[] getDatas(MdaImage[] images) {
		if (images == null) {
			return null;
		}
		ImageData[] datas = new ImageData[images.length];
		for (int i = 0; i < images.length; i++) {
			datas[i] = images[i] == null ? null : images[i].getData();
		}
		return datas;
	}

	/**
	 * Null images are skipped; with no image left the result is null.
	 */
	private static ImageData project(ImageData[] datas, ToDoubleFunction<double[]> projection) {
		if (datas == null) {
			return null;
		}
		List<ImageData> stack = new ArrayList<>(datas.length);
		for (ImageData data : datas) {
			if (data != null) {
				stack.add(data);
			}
		}
		if (stack.isEmpty()) {
			return null;
		}
		ImageData first = stack.get(0);
		int width = first.getWidth();
		int height = first.getHeight();
		int channels = first.getChannelNumber();
		for (ImageData data : stack) {
			// The smallest size wins, so every pixel read exists in every image; larger images
			// lose their extra border.
			width = Math.min(width, data.getWidth());
			height = Math.min(height, data.getHeight());
			channels = Math.min(channels, data.getChannelNumber());
		}
		boolean floating = first.isFloatingData();
		// Largest value of one channel of the type: 8 * bytes per channel bits, e.g. 65535 for
		// 16-bit data and 255 for each channel of an RGB image.
		int bitsPerChannel = Math.min(32, 8 * first.getPixelSizeOnDisk() / first.getChannelNumber());
		// At most 2^32 - 1, through the cap at 32 bits.
		double maxValue = Math.pow(2, bitsPerChannel) - 1;

		// Same type as the first image, sized to the common area.
		ImageData res = first.createCompatibleImageData(width, height);
		// Refilled for every pixel, so a projection must not keep it.
		double[] values = new double[stack.size()];
		for (int c = 0; c < channels; c++) {
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					for (int k = 0; k < values.length; k++) {
						values[k] = stack.get(k).getChannelDoubleValue(c, x, y);
					}
					double value = projection.applyAsDouble(values);
					if (!floating) {
						// Rounded, then clamped to 0..maxValue: for 16-bit data -3.4 gives 0 and
						// 70000 gives 65535. Floating data is stored unchanged.
						value = Math.max(0, Math.min(maxValue, Math.round(value)));
					}
					res.setChannelDoubleValue(c, x, y, value);
				}
			}
		}
		return res;
	}
}
