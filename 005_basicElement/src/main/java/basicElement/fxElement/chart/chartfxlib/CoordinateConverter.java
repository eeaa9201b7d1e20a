package basicElement.fxElement.chart.chartfxlib;

import de.gsi.chart.Chart;

import javafx.scene.Node;

/**
 * Builds the node shown by the mouse tracker for a chart position.
 */
@FunctionalInterface
public interface CoordinateConverter{
        
	/**
	 * @param chart
	 * 			chart to get datas
	 * 
	 * @param mouseX
	 * 			mouse position on x axis on chart
	 * 
	 * @param mouseY
	 * 			mouse position on y axis on chart
	 * 
	 * @return
	 * 		object which need to be displayed on mouse tracker
	 */
	Node apply(Chart chart, double mouseX, double mouseY);
	
}
