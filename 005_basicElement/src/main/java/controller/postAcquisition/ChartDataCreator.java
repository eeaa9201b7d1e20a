/*
 * Functional interface producing the chart points for one image, a region iterable over its data
 * and a z index.
 */
package controller.postAcquisition;

import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.iterable.DataIterable;

import java.util.List;

import javafx.scene.chart.XYChart;

@FunctionalInterface
public interface ChartDataCreator {

	public List<XYChart.Data<Number, Number>> createData(MdaImage image, DataIterable roi, int z);
	
	
}
