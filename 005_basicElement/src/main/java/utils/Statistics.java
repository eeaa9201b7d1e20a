/*
 * Static helpers computing averages, extrema, a standard deviation, a [0,1] normalization and
 * medians over arrays, number lists, ImageData pixels and a BufferedImage's first band. No state
 * is kept between calls. Some methods build on others: the int-array average calls its range
 * overload, the standard deviation reuses the double-array average, and getMedian2 relies on
 * quickSelect, which repeatedly calls partition. normalize, getMedian and getMedian2 change the
 * caller's array.
 */
package utils;

import basicElement.mda.postAcquisition.imageData.ImageData;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Arrays;
import java.util.List;

/**
 *
 * Statistical functions for arrays, lists and images
 *
 */
public class Statistics {
	
	 
	public static double getAverage(int[] values) {
		return getAverage(values, 0, values.length);
	}
	/**
	 * Averages the half-open range [start, end), dividing each value by the range length before
	 * adding it; an empty range returns 0 because the loop never runs. Example: {2,4,6,8} with
	 * start 1 and end 3 gives 4/2 + 6/2 = 5.
	 */
	public static double getAverage(int[] values, int start, int end) {
		double res = 0;
		int length = end-start;
		for (int i = start; i < end; i++) {
			res += (double) values[i]/length;
		}
		return res;
	}
	/**
	 * Divides each element by the length while summing, so an empty array returns 0.
	 */
	public static double getAverage(double[] ds) {
		double res = 0;
		for (double d : ds) {
			res += d/ds.length;
		}
		return res;
	}
	
	
	/**
	 * Uses the same per-element division; an empty list returns 0.
	 */
	public static double getAverage(List<Number> ds) {
		double res = 0;
		for (Number d : ds) {
			res += d.doubleValue()/ds.size();
		}
		return res;
	}
	
	/**
	 * Population standard deviation, computed as sqrt(mean of squares minus square of mean).
	 * Example: {1,3} has a mean of squares of 5 and a mean of 2, giving sqrt(5 - 4) = 1.
	 */
	public static double getStandardDeviation(double[] ds) {
		double squareAverage = 0;
		for (double d : ds) {
			squareAverage += d*d/ds.length;
		}
		double average = getAverage(ds);
		
		return Math.sqrt(squareAverage - average*average);
	}
	
	
	 
	/**
	 * Adds every pixel as a double, then divides by width*height; a zero-sized image yields NaN
	 * (0.0/0).
	 */
	public static double getAverage (ImageData data) {
		double res = 0;
		int width = data.getWidth();
		int height = data.getHeight();
		int size = height * width;
		for (int x = 0; x < data.getWidth(); x++) {
			for (int y = 0; y < data.getHeight(); y++) {
				res+= (double) data.getIntValue(x, y); 
			}
		}
		return res / size;
	}
	
	/**
	 * Reads only band 0 of the raster, so a multi-band image is averaged on its first channel
	 * only.
	 */
	public static double getAverage(BufferedImage image ) {
		WritableRaster raster = image.getRaster();
		double res = 0;
		int width = image.getWidth();
		int height = image.getHeight();
		int size = height * width;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				res += (double) raster.getSample(x, y, 0);
			}
		}
		return res / size;
	}
	
	/**
	 * The result starts at Integer.MIN_VALUE, so an empty list returns that value.
	 */
	public static double getMax(List<Number> pixelValues) {
		double res = Integer.MIN_VALUE;
		for (Number n : pixelValues) {
			res = Math.max(res, n.doubleValue());
		}
		return res;
	}
	
	/**
	 * Returns 0 when called with no arguments.
	 */
	public static int min(int...values) {
		if (values.length == 0) return 0;
		int res = values[0];
		for (int i = 0; i < values.length; i++) {
			if (res > values[i]) res = values[i];
		}
		return res;
	}
	public static double getMax(double[] ds) {
		// Returns NaN for an empty array.
		if (ds.length == 0) return Double.NaN;
		 double res = ds[0];
		for (int i = 1; i < ds.length; i++) {
			if (res < ds[i]) res = ds[i];
		}
		return res;
	}
	public static double getMin(double[] ds) {
		if (ds.length == 0) return Double.NaN;
		 double res = ds[0];
		for (int i = 1; i < ds.length; i++) {
			if (res > ds[i]) res = ds[i];
		}
		return res;
	}
	
	/**
	 * Rescales in place with (x-min)/(max-min), so {2,4,6} becomes {0,0.5,1}. If all values are
	 * equal, every entry becomes 0.5 instead. A null array is left alone.
	 */
	public static void normalize(double[] datas) {
		if (datas != null) {
			double min = Double.NaN;
			double max = Double.NaN;
			for (double data : datas) {
				if (Double.isNaN(min) || data<min)
					min = data;
				if (Double.isNaN(max) || data>max)
					max = data;
			}
			
			if (min == max) {
				for (int i = 0; i< datas.length; i++)
					datas[i] = 0.5;
			} else {
				double range = max - min;
				for (int i = 0; i< datas.length; i++)
					datas[i] = (datas[i]-min)/range;
			}
		}
	}
	
	/**
	 * Sorts the caller's array in place. An even length averages the two middle values: {4,1,3,2}
	 * sorts to {1,2,3,4}, giving (2+3)/2 = 2.5.
	 */
	public static double getMedian(double[] arr) {
	    // Tri du tableau
	    Arrays.sort(arr);

	    // Calcul de la médiane
	    int middleIdx = arr.length / 2;
	    return (arr.length % 2 == 1) ? arr[middleIdx] : (arr[middleIdx - 1] + arr[middleIdx]) / 2.0;
	}
	
	// Median through quickselect; reorders the given array in place
	public static double getMedian2(double[] arr) {
        // For an even n, index n/2 is selected first, then n/2-1 on the already reordered array.
        // Example: {4,1,3,2} yields 3 and 2, so the median is 2.5.
        int n = arr.length;
        double median;
        if (n % 2 == 1) {
            median = quickSelect(arr, n / 2);
        } else {
            double a = quickSelect(arr, n / 2);
            double b = quickSelect(arr, n / 2 - 1);
            median = (a + b) / 2.0;
        }
        return median;
    }
    /**
     * Narrows [left, right] around each partition index until that index equals k, then returns
     * the k-th smallest value (0-based).
     */
    private static double quickSelect(double[] arr, int k) {
        int left = 0;
        int right = arr.length - 1;
        while (true) {
            int pivotIndex = partition(arr, left, right);
            if (pivotIndex == k) {
                return arr[pivotIndex];
            } else if (pivotIndex < k) {
                left = pivotIndex + 1;
            } else {
                right = pivotIndex - 1;
            }
        }
    }
    /**
     * Lomuto scheme: arr[right] is the pivot, elements <= pivot are swapped to the front, and the
     * pivot is then placed at i, its sorted position, which is returned.
     */
    private static int partition(double[] arr, int left, int right) {
        double pivot = arr[right];
        int i = left;
        for (int j = left; j < right; j++) {
            if (arr[j] <= pivot) {
                double tmp = arr[i];
                arr[i] = arr[j];
                arr[j] = tmp;
                i++;
            }
        }
        double tmp = arr[i];
        arr[i] = arr[right];
        arr[right] = tmp;
        return i;
    }
}
