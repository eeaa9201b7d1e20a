/*
 * Declares what a chart in the configured grid pane must supply: its data managers, its JavaFX
 * node and optional preview, grid position, span and grow priorities, and threshold limits. Two
 * members have defaults, an empty legend prefix and no data processor generator.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.XYChartPreview;
import basicElement.mda.postAcquisition.dataProcessor.utils.ChartDataProcessorGenerator;

import controller.postAcquisition.ChartDataManager;

import java.util.Collection;

import javafx.scene.Node;
import javafx.scene.layout.Priority;

public interface ChartGenerator {

	Collection<ChartDataManager> getChartManager();

	Node getChartNode();

	XYChartPreview getPreview();

	default String getLegendPrefix() {
		return "";
	};

	void clear();

	boolean isMultipleImageChart();

	boolean isStackImage();

	String getChartName();

	boolean showPreview();

	int getRowIndex();

	int getRowSpan();

	int getColumnIndex();

	int getColumnSpan();

	Priority getvPriority();

	Priority gethPriority();

	double getThresholdMin();

	double getThresholdMax();

	default ChartDataProcessorGenerator getChartDataProcessorGenerator() {
		return null;
	}

}
