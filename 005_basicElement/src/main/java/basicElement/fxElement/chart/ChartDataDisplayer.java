/*
 * Contract for views that redraw from chart points and their source images, and that expose their
 * display node.
 */
package basicElement.fxElement.chart;

import basicElement.mda.postAcquisition.MdaImage;

import java.util.List;

import javafx.scene.Node;
import javafx.scene.chart.XYChart;

public interface ChartDataDisplayer {

	public void onImageChanged(List<XYChart.Data<Number, Number>> newData, List<MdaImage> sourceImages);
	public Node getNode();
}
