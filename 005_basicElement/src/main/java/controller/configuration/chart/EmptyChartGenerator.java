/*
 * Placeholder generator that fills a grid cell with an invisible XY chart and provides no data
 * managers and no preview.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.XYChartPreview;

import controller.postAcquisition.ChartDataManager;

import de.gsi.chart.XYChart;

import java.util.Collection;

import javafx.collections.FXCollections;

import test.configGenerator.chart.data.ChartGeneratorParameters;
import test.configGenerator.chart.data.ChartType;

public class EmptyChartGenerator extends XYChartGenerator<XYChart> {

	public EmptyChartGenerator(ChartGeneratorParameters generatorFactory, ChartPaneCtrl chartPaneCtrl, ChartType type) {
		super(generatorFactory, chartPaneCtrl, type);
	}

	@Override
	protected Collection<ChartDataManager> createChartManagerImpl() {
		return FXCollections.emptyObservableList();
	}

	@Override
	protected XYChart createChartNode() {
		// The chart is hidden but still added to the grid, so its cell and span stay reserved in
		// the layout.
		XYChart spaceHandler = new XYChart();
		spaceHandler.setVisible(false);
		return spaceHandler;
	}

	@Override
	protected XYChartPreview createPreviewChart() {
		return null;
	}

}
