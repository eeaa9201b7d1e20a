package basicElement.fxElement.chart.chartfxlib;

import basicElement.mda.postAcquisition.MdaImage;

import com.galrolia.utils.math.PointDouble;

import de.gsi.chart.Chart;
import de.gsi.dataset.DataSet;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ChartUtils {
	
	private ChartUtils() {}
	
	// Reads x and y from dimensions 0 and 1 of the dataset at the given index.
	public static final BiFunction<DataSet, Integer, PointDouble> POINT_DOUBLE_CREATOR = (dataset, index) -> {
		double x = dataset.get(0, index), y = dataset.get(1, index);
		return new PointDouble(x, y); 
	};
	
	public static final BiFunction<DataSet, Integer, DataAndImage> POINT_IMAGE_CREATOR = (dataset, index) -> {
		double[] data = new double[dataset.getDimension()];
		for(int i = 0 ; i < dataset.getDimension() ; i++) {
			data[i] = dataset.get(i, index);
		}
		MdaImage image = null;
		// Only DatasetAndImage carries an image per point; other datasets give a null image.
		if(dataset instanceof DatasetAndImage) {
			DatasetAndImage daiDs = (DatasetAndImage)dataset;
			image = daiDs.getMetadata(index);
		}
		return new DataAndImage(data, image); 
	};
	
	/**
	 * create a PointDouble list for each dataSet in chart at given x value
	 * 
	 * @param chart
	 * 			chart contain the data
	 * 
	 * @param xValue
	 * 			x value where to get Data
	 * 
	 * @return a list containing, for each dataset, the data at given x position (null if not at the closest position)
	 */
	public static List<PointDouble> getDataByXValue(Chart chart, double xValue){
		return getDataByXValue(chart, xValue, POINT_DOUBLE_CREATOR);
	}
	
	/**
	 * create a data list for each dataSet in chart at given x value
	 * if a x value is present in datasets but not at same location, only the closest position datas are taken in account
	 * 
	 * @param <T>
	 * 			type of data desired
	 * 
	 * @param chart
	 * 			chart contain the data
	 * 
	 * @param xValue
	 * 			x value where to get Data
	 * 
	 * @return a list containing, for each dataset, the data at given x position (null if not at the closest position)
	 */
	public static <T> List<T> getDataByXValue(Chart chart, double xValue, BiFunction<DataSet, Integer, T> dataCreator){
		List<DataSet> datasets = chart.getAllDatasets();
		
		List<T> res = new ArrayList<>(datasets.size());
		
		double closestX = Double.NaN;
		int idx = 0;
		for(DataSet dataset : datasets) {
			// Index of the point nearest xValue on dimension 0; an out-of-range result skips the
			// dataset without adding a slot.
			int closestIndex = dataset.getIndex(0, new double[] {xValue});
			if(closestIndex < dataset.getDataCount()) {
				double xData = dataset.get(0, closestIndex);
				boolean isCloser = Math.abs(xData-xValue) < Math.abs(closestX-xValue);
				// A dataset whose nearest x differs from the best found so far and is not closer
				// gets a null slot.
				if(!Double.isNaN(closestX) && xData != closestX && !isCloser) {
					res.add(null);
				} else {
					// A strictly closer x voids all earlier entries, so only datasets that share
					// the best x keep data.
					if(isCloser)
						for(int j = 0 ; j < idx ; j++)
							res.set(j, null);
					closestX = xData;
					res.add(dataCreator.apply(dataset, closestIndex));
				}
				idx++;
			}
		}
		
		return res;
	}

	// Returns NaN when the chart has no datasets.
	public static double getClosestX(Chart chart, double xMouseValue) {
		List<DataSet> datasets = chart.getAllDatasets();
		
		double closestX = Double.NaN;
		for(DataSet dataset : datasets) {
			int closestIndex = dataset.getIndex(0, new double[] {xMouseValue});
			if(closestIndex >= dataset.getDataCount())
				continue;
			double xData = dataset.get(0, closestIndex);
			if(!Double.isNaN(closestX) && xData != closestX && !(Math.abs(xData-xMouseValue) < Math.abs(closestX-xMouseValue))) {
				continue;
			} else {
				closestX = xData;
			}
		}
		return closestX;
	}
	
}
