/*
 * Plots a line profile. For each ROI the manager asks createDatas for the sampled image values,
 * which become points of sample position against value. createChartNode builds an auto-ranged line
 * chart with zoom, export, screenshot and legend plugins.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.XYChartPreview;
import basicElement.fxElement.chart.chartfxlib.ChartScreenshotExportPlugin;
import basicElement.fxElement.chart.chartfxlib.ExportChartPlugin;
import basicElement.fxElement.chart.chartfxlib.LegendDatasetHiddable;
import basicElement.fxElement.chart.chartfxlib.LegendOnOffPlugin;
import basicElement.fxElement.chart.chartfxlib.MyZoomer;
import basicElement.fxElement.chart.chartfxlib.ReducingLineRendererLegend;
import basicElement.fxElement.chart.chartfxlib.StylableXYChart;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.iterable.DataIterable;

import controller.postAcquisition.ChartDataCreator2;
import controller.postAcquisition.ChartDataManager;
import controller.postAcquisition.RoiChartsManager;

import de.gsi.chart.XYChart;
import de.gsi.chart.axes.spi.DefaultNumericAxis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import test.configGenerator.chart.data.ChartGeneratorParameters;
import test.configGenerator.chart.data.ChartType;

public class ProfileLineChartGenerator extends XYChartGenerator<XYChart> {
	
	public ProfileLineChartGenerator(ChartGeneratorParameters generatorFactory, ChartPaneCtrl chartPaneCtrl,
			ChartType type) {
		super(generatorFactory, chartPaneCtrl, type);
	}

	@Override
	protected Collection<ChartDataManager> createChartManagerImpl() {
		// Two values per point, matching the [position, value] arrays of createDatas; the call
		// goes through the enclosing instance, so an override of createDatas is used.
		RoiChartsManager manager = new RoiChartsManager(getChartNode(), new ChartDataCreator2(2) {
			@Override
			protected List<double[]> createDataImpl(MdaImage image, DataIterable roi, int index) {
				return ProfileLineChartGenerator.this.createDatas(image, roi);
			}
		}, getLegendPrefix());
		manager.setxIndexAdjuster(null);
		return Collections.singleton(manager);
	}

	/**
	 * X is the sample's place in the ROI's iteration order, not a pixel coordinate; a null ROI
	 * gives an empty list. Values 5, 7, 9 become (0, 5), (1, 7), (2, 9).
	 */
	protected List<double[]> createDatas(MdaImage image, DataIterable roi) {
		List<double[]> datas = new ArrayList<>();
        int i = 0;
		if (roi != null) {
			for (Number data : roi.getDataIterable(image)) {
				datas.add(new double[] { i, data.doubleValue() });
				i++;
			}
		}
		return datas;
	}

	@Override
	protected XYChart createChartNode() {
		DefaultNumericAxis xAxis = new DefaultNumericAxis(getXAxisName());
		DefaultNumericAxis yAxis = new DefaultNumericAxis(getYAxisName());

		xAxis.setUnit(null);
		yAxis.setUnit(null);

		StylableXYChart lineProfileChart = new StylableXYChart(xAxis, yAxis);
		lineProfileChart.setTitle(getChartName());

		// Auto ranging without forcing zero fits each axis to the data, so a profile between 100
		// and 120 is not squashed against a 0 baseline.
		xAxis.setAutoRanging(true);
		yAxis.setAutoRanging(true);
		xAxis.setForceZeroInRange(false);
		yAxis.setForceZeroInRange(false);

		lineProfileChart.getPlugins().addAll(new MyZoomer(), new ExportChartPlugin(),
				new ChartScreenshotExportPlugin(), new LegendOnOffPlugin());
		// Animation is off, so each data change redraws without a transition.
		lineProfileChart.setAnimated(false);

		lineProfileChart.setLegendVisible(isLegendShown());
		lineProfileChart.setId("meanEvolutionFlimChart");
		lineProfileChart.getRenderers().setAll(new ReducingLineRendererLegend());

		// The custom legend replaces the chart's default one; its visibility was set from
		// isLegendShown above.
		lineProfileChart.setLegend(new LegendDatasetHiddable());

		// Lets the chart take all spare height when it sits in a VBox.
		VBox.setVgrow(lineProfileChart, Priority.ALWAYS);
		
		return lineProfileChart;
	}
	
	@Override
	protected XYChartPreview createPreviewChart() {
		return null;
	}
}
