package controller.postAcquisition;

import com.galrolia.api.SubDeviceId;
import com.galrolia.utils.math.PointDouble;

import de.gsi.chart.XYChart;
import de.gsi.dataset.spi.DoubleDataSet;

import java.util.Collection;

import utils.Utilities;

/**
 * A ChartDataManager based on device dataset.
 * 
 *
 */
public class DeviceDatasetChartManager implements ChartDataManager {
	/**
	 * Where all data will be stored
	 */
	private DoubleDataSet dataset = new DoubleDataSet("");
	
	/**
	 * the device on which all datas are acquired
	 */
	private SubDeviceId deviceId;

	/**
	 * Constructs the DeviceDatasetChartManager
	 * @param chart the chart onto which datas will be displayed
	 * @param id the ID of the SubDevice
	 */
	public DeviceDatasetChartManager(XYChart chart, SubDeviceId id) {
		deviceId = id;
		// The dataset is attached to the chart through Utilities.runSafe, while later adds and
		// clears go straight to the dataset.
		Utilities.runSafe(() -> chart.getDatasets().add(dataset));
	}

	/**
	 * Adds a data to the dataset
	 * @param data the data to add
	 */
	public void addData(PointDouble data) {
		dataset.add(data.getX(), data.getY());
	}

	/**
	 * Adds all datas to the dataset
	 * @param datas datas to add
	 */
	public void addDatas(Collection<PointDouble> datas) {
		// Both arrays are sized from the collection before the loop, so x and y stay the same
		// length and the whole batch goes in with one add call.
		double[] x = new double[datas.size()];
		double[] y = new double[datas.size()];
		int idx = 0;
		for(PointDouble data : datas) {
			x[idx] = data.getX();
			y[idx] = data.getY();
			idx++;
		}
		dataset.add(x, y);
	}
	
	/**
	 * 
	 * Clears datas from the dataset
	 */
	public void clearDatas() {
		dataset.clearData();
	}

	/**
	 * Gets the SubDeviceId associated to the SubDevice
	 * @return the SubDeviceId
	 */
	public SubDeviceId getDeviceId() {
		return deviceId;
	}
	
	
}
