/*
 * Base for chart data producers whose rows all share one length fixed at construction; createData
 * wraps the subclass implementation and discards the whole result if any row has another length.
 */
package controller.postAcquisition;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.iterable.DataIterable;

import de.gsi.dataset.DataSet;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public abstract class ChartDataCreator2 {

	private final int dataSize;

	public ChartDataCreator2(int dataSize) {
		this.dataSize = dataSize;
	}

	/**
	 * Example: with dataSize 2, rows of length 2, 2 and 3 give an empty list, and the check stops
	 * at the first bad row; an empty result passes as is.
	 */
	public final List<double[]> createData(MdaImage image, DataIterable roi, int index){
		List<double[]> datas = createDataImpl(image, roi, index);
		boolean valid = true;
		Iterator<double[]> ite = datas.iterator();
		while(valid && ite.hasNext())
			valid = ite.next().length == dataSize;
		return valid?datas:Collections.emptyList();
	}
	
	protected abstract List<double[]> createDataImpl(MdaImage image, DataIterable roi, int z);

	public final int getDataSize() {
		return dataSize;
	}

	/**
	 * Both range defaults return the dataset value at that dimension and index, so the range is a
	 * single point unless overridden.
	 */
	public double getRangeMin(DataSet dataset, int dimIndex, int dataIndex) {
		return dataset.get(dimIndex, dataIndex);
	}
	
	public double getRangeMax(DataSet dataset, int dimIndex, int dataIndex) {
		return dataset.get(dimIndex, dataIndex);
	}
	
	
}
