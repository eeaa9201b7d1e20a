/*
 * Holds precomputed statistics for an MdaImage: min, max, average, standard deviation, a histogram
 * and a 256-bin histogram. The number getters turn NaN into 0 so callers always get a plottable
 * value. The histograms are returned as the same arrays that were passed in, with no copy.
 */
package basicElement.fxElement.chart;

import basicElement.mda.postAcquisition.MdaImage;

public class BasicStat implements ImageGetter{
	private MdaImage image;
	private double max;
	private double min;
	private double average;
	private double standardDeviation;
	private int[] histogram256;
	private int[] histogram;

	/**
	 * The constructor takes min before max, unlike the field order, so check argument order at
	 * call sites.
	 */
	public BasicStat(MdaImage image, double min, double max, double average, double standardDeviation, int[] histogram, int[] histogram256) {
		this.image = image;
		this.standardDeviation = standardDeviation;
		this.max = max;
		this.min = min;
		this.average = average;
		this.histogram256 = histogram256;
		this.histogram = histogram;
	}

	public double getStandardDeviation() {
		return Double.isNaN(standardDeviation) ? 0 : standardDeviation;
	}
	public double getMax() {
		return Double.isNaN(max) ? 0 : max;
	}
	public double getMin() {
		return Double.isNaN(min) ? 0 : min;
	}
	public double getAverage() {
		return Double.isNaN(average) ? 0 : average;
	}


	public void setImage(MdaImage image) {
		this.image = image;
	}
	@Override
	public MdaImage getImage() {
		return image;
	}
	public int[] getHistogram256() {
		return histogram256;
	}
	public int[] getHistogram() {
		return histogram;
	}

}
