/*
 * Gives a chart wrapper a map of CSS style classes per series and a default updateSeriesStyle that
 * copies those classes, plus an optional class shared by every series, onto each series node.
 */
package controller.postAcquisition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.Region;

public interface ChartAndStylableSeries {
	public Region getXAxis();
	public Region getYAxis();
	public XYChart<Number, Number> getNode();
	public ObservableList<XYChart.Series<Number, Number>> getData();
	public void setSeriesStyle(Map<XYChart.Series<Number, Number>, List<String>> seriesStyle);
	public Map<XYChart.Series<Number, Number>, List<String>> getSeriesStyle();
	/**
	 * Nothing happens without a style map, and series whose node does not yet exist are skipped,
	 * so call again once nodes are built. The node's classes are replaced only when they differ as
	 * a set, so [a,b] against [b,a] is left untouched.
	 */
	public default void updateSeriesStyle() {
		Map<XYChart.Series<Number, Number>, List<String>> seriesStyle = getSeriesStyle();
		if(seriesStyle!=null) {
			for (XYChart.Series<Number, Number> series : getData()) {
				Node node = series.getNode();
				if(node!=null) {
					List<String> styles = seriesStyle.get(series);
					List<String> newStyleClass = new ArrayList<>();
					if(styles!=null)
						newStyleClass.addAll(styles);
					if(getConstantStyleClass()!=null)
						newStyleClass.add(getConstantStyleClass());
					if(!node.getStyleClass().containsAll(newStyleClass) || !newStyleClass.containsAll(node.getStyleClass()))
						node.getStyleClass().setAll(newStyleClass);
				}
			}
		}
	}
	
	/**
	 * Null means no shared class is added.
	 */
	public default String getConstantStyleClass(){return null;}
}
