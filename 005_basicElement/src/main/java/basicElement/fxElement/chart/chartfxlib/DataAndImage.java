/*
 * Pairs one data point's coordinates, one value per dimension, with an optional image exposed
 * through ImageGetter; the array is stored and returned as given.
 */
package basicElement.fxElement.chart.chartfxlib;

import basicElement.fxElement.chart.ImageGetter;
import basicElement.mda.postAcquisition.MdaImage;

public class DataAndImage implements ImageGetter {
	
	private final MdaImage image;
	private final double[] data;

	public DataAndImage(double[] data, MdaImage image) {
		this.data = data;
		this.image = image;
	}
	
	@Override
	public MdaImage getImage() {
		return image;
	}
	
	public double[] getData() {
		return data;
	}
	
	public double getData(int idx) {
		return data[idx];
	}
	
}
