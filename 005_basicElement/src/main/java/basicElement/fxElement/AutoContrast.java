/*
 * Computes display contrast bounds for an image as fractions of its value range, after trimming a
 * count of pixels at each end. getAutoContrast chooses the threshold divisor, derives that count
 * as pixelCount / threshold and dispatches on the data kind. Floating-point data are sorted and
 * the trimmed values are normalized against the finite minimum and maximum. Integer data are
 * scanned from both ends of the histogram. The threshold used is returned with the bounds, so a
 * caller can pass it back with changeAutoThreshold to halve it, which doubles the pixels trimmed.
 */
package basicElement.fxElement;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.DoubleImageData;
import basicElement.mda.postAcquisition.imageData.FloatImageData;
import basicElement.mda.postAcquisition.imageData.ImageData;

import java.util.Arrays;

public class AutoContrast {
	private static final int AUTO_THRESHOLD= 5000;
	private double min, max;
	private int autothreshold; 
	
	public AutoContrast(double min, double max, int autothreshold) {
		this.min = min;
		this.max = max;
		this.autothreshold = autothreshold;
	}
	
	public double getMin() {
		return min;
	}
	
	public double getMax() {
		return max;
	}
	
	public int getAutothreshold() {
		return autothreshold;
	}
	
	/**
	 * getAutoContrast:
	 * Calculate, for the given image, 
	 * the auto threshold to use and 
	 * the Min/Max fractions of the value range to display
	 */
	public static AutoContrast getAutoContrast(MdaImage image, int curAutoThreshold, boolean changeAutoThreshold) {
		ImageData data = image.getData();
		
		// Any value under 10, including zero from an earlier fallback result, resets the divisor
		// to 5000, which also keeps the division below from dividing by zero.
		if (curAutoThreshold < 10) {
			curAutoThreshold = AUTO_THRESHOLD;
		} else if (changeAutoThreshold) {
			curAutoThreshold = curAutoThreshold/2;
		}
		// Integer division: 1,000,000 pixels with a divisor of 5000 trims 200 pixels per end;
		// halved to 2500 it trims 400.
		int thresholdCount = image.getPixelCount()/curAutoThreshold;
		if (data.isFloatingData()) {
			return getAutoContrastFloatOrDouble(image, thresholdCount, curAutoThreshold);
		} else {
			return getAutoContrastInt(image, thresholdCount, curAutoThreshold);
		}
	}
	
	private static AutoContrast getAutoContrastFloatOrDouble(MdaImage image, int thresholdCount, int curAutoThreshold) {
		ImageData data = image.getData();
		double contrastMin,contrastMax;
		if(data instanceof DoubleImageData dataDouble) {
			double[] copy = dataDouble.getData().clone();
			Arrays.sort(copy);
			
			int idxMin;
			// After sorting, negative infinity comes first and NaN and positive infinity come
			// last, so these loops step past non-finite values; both stop at a single remaining
			// element rather than running off the array.
			for(idxMin = 0; idxMin < copy.length-1 && !Double.isFinite(copy[idxMin]); idxMin++);
			int idxMax;
			for(idxMax = copy.length-1; idxMax > idxMin && !Double.isFinite(copy[idxMax]); idxMax--);
			
			double percentileLow, percentileHigh;
			// Trims only when more than thresholdCount finite values lie between the ends;
			// otherwise the extremes themselves are used.
			if (idxMax-idxMin > thresholdCount) {
				percentileLow = copy[idxMin+thresholdCount];
				percentileHigh = copy[idxMax-thresholdCount];
			} else {
				percentileLow = copy[idxMin];
				percentileHigh = copy[idxMax];
			}
			
			double min = copy[idxMin];
			double max = copy[idxMax];
			
			// Normalised against the finite min/max; equal min and max give the full range.
			contrastMin = max > min ? (percentileLow-min)/(max-min) : 0;
			contrastMax = max > min ? (percentileHigh-min)/(max-min) : 1;
		} else if (data instanceof FloatImageData dataFloat) {
			float[] copy = dataFloat.getData().clone();
			Arrays.sort(copy);
			
			int idxMin;
			for(idxMin = 0; idxMin < copy.length-1 && !Double.isFinite(copy[idxMin]); idxMin++);
			int idxMax;
			for(idxMax = copy.length-1; idxMax > idxMin && !Double.isFinite(copy[idxMax]); idxMax--);
			
			float percentileLow, percentileHigh;
			if (idxMax-idxMin > thresholdCount) {
				percentileLow = copy[idxMin+thresholdCount];
				percentileHigh = copy[idxMax-thresholdCount];
			} else {
				percentileLow = copy[idxMin];
				percentileHigh = copy[idxMax];
			}
			
			float min = copy[idxMin];
			float max = copy[idxMax];
			
			contrastMin = max > min ? (percentileLow-min)/(max-min) : 0;
			contrastMax = max > min ? (percentileHigh-min)/(max-min) : 1;
		} else {
			contrastMin = 0;
			contrastMax = 1;
		}
		return new AutoContrast(contrastMin, contrastMax, curAutoThreshold);
	}
	
	private static AutoContrast getAutoContrastInt(MdaImage image, int thresholdCount, int curAutoThreshold) {
		// Largest value the bit depth can hold, for example 4095 for 12 bits; the bin indices
		// found below are divided by it.
		int maxPixel = (1 << image.getBitDepth())-1;
		
		int[] hist = image.getHistogram();
		int i = 0;
		boolean found = false;
		int count;
		int hmin,hmax;
		
		// Bins containing more than 1/10th of pixels are not counted
		int limit = image.getPixelCount() / 10;
		
		// Calc Min
		count = 0;
		// i is incremented before its first use, so bin 0 is never counted or chosen as the
		// minimum; the scan stops at the first bin where the running count passes thresholdCount,
		// or at the last bin.
		do {
			i++;
			if (hist[i] < limit)
				count += hist[i];
			found = count > thresholdCount;
		} while (!found && (i < hist.length-1));
		hmin = i;
		
		// Calc Max
		i = hist.length;
		count = 0;
		// Mirrors the minimum scan from the top bin downward, stopping at bin 0 at the latest.
		do {
			i--;
			if (hist[i] < limit)
				count += hist[i];
			found = count > thresholdCount;
		} while (!found && (i > 0));
		hmax = i;
		
		if (hmax >= hmin) {
			double min = hmin;
			double max = hmax;
			// When both scans land on the same bin, the image's own minimum and maximum are used
			// instead of a zero-width range.
			if (min == max) {
				min = image.getMin();
				max = image.getMax();
			}
			// Example: 8 bits with bins 20 and 200 gives 20/255 ≈ 0.078 and 200/255 ≈ 0.784.
			return new AutoContrast(min/maxPixel, max/maxPixel, curAutoThreshold);
		} else {
			// Crossed scans give the full range with threshold 0, which the next getAutoContrast
			// call resets to 5000.
			return new AutoContrast(0,1,0);
		}
	}
}
