/*
 * Charts the first two columns of an image as x and y pairs, one pair per image row. A single
 * RoiChartsManager attached to the chart node uses an anonymous data creator that calls
 * createDatas for each image. The chart is an XYChart with one line renderer and zoom, export and
 * mouse-value plugins. It never reports itself as a multiple-image chart and offers no preview.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.XYChartPreview;
import basicElement.fxElement.chart.chartfxlib.DefaultMouseValueDisplayer;
import basicElement.fxElement.chart.chartfxlib.ExportChartPlugin;
import basicElement.fxElement.chart.chartfxlib.MouseValueDisplayer;
import basicElement.fxElement.chart.chartfxlib.MyZoomer;
import basicElement.fxElement.chart.chartfxlib.ReducingLineRendererLegend;
import basicElement.fxElement.chart.chartfxlib.StylableXYChart;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.iterable.DataIterable;

import controller.postAcquisition.ChartDataCreator2;
import controller.postAcquisition.ChartDataManager;
import controller.postAcquisition.RoiChartsManager;

import de.gsi.chart.XYChart;
import de.gsi.chart.axes.spi.DefaultNumericAxis;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import test.configGenerator.chart.data.ChartGeneratorParameters;
import test.configGenerator.chart.data.ChartType;

public class TweezerChartGenerator extends
		XYChartGenerator<XYChart> {

	/**
	 * Row length handed to ChartDataCreator2, matching the two values in each pair built by
	 * createDatas.
	 */
	private static final int DATA_SIZE = 2;

	public TweezerChartGenerator(ChartGeneratorParameters generatorFactory,
			ChartPaneCtrl chartPaneCtrl, ChartType type) {
		super(generatorFactory,chartPaneCtrl,type);
	}

	@Override
	protected Collection<ChartDataManager> createChartManagerImpl() {
		// The creator ignores its index argument and hands each image and ROI to createDatas.
		RoiChartsManager roiChartsManager2 = new RoiChartsManager(
				getChartNode(), new ChartDataCreator2(DATA_SIZE) {

					@Override
					protected List<double[]> createDataImpl(MdaImage image,
							DataIterable roi, int index) {
						return TweezerChartGenerator.createDatas(image, roi);
					}
				}, getLegendPrefix());
		roiChartsManager2.setxIndexAdjuster(null);
		return Arrays
				.asList(new ChartDataManager[] { roiChartsManager2 });
	}

	@Override
	protected XYChart createChartNode() {
		// A null or whitespace-only chart name leaves the chart untitled, and setAll leaves this
		// line renderer as the only one.
		XYChart chart = new StylableXYChart(
                new DefaultNumericAxis(""),
                new DefaultNumericAxis(""));
		String title = getChartName();
		if (title != null && !title.trim().isEmpty()) {
			chart.setTitle(title);
		} else {
			chart.setTitle(null);
		}
		chart.setAnimated(true);
		chart.setLegendVisible(false);
		chart.setId("histoFlimChart");
		chart.getRenderers().setAll(
				new ReducingLineRendererLegend());

		if (title != null && !title.isEmpty()) {
			chart.setTitle(title);
		}
		chart.getPlugins()
				.addAll(
						new MyZoomer(),
						new ExportChartPlugin(),
						new MouseValueDisplayer(new DefaultMouseValueDisplayer()));
		return chart;
	}

	private static List<double[]> createDatas(MdaImage image,
			DataIterable roi) {
		// Each row y becomes the pair (value at x 0, value at x 1), so a 3-row image yields three
		// points. The image needs at least two columns.
		List<double[]> datas = new ArrayList<>(image.getWidth());
		ImageData imageData = image.getData();
		for(int y=0;y<imageData.getHeight();y++) {
			double[] data = new double[] {imageData.getIntValue(0, y), imageData.getIntValue(1, y)};
			datas.add(data);
		}
		return datas;
	}

	@Override
	public boolean isMultipleImageChart() {
		// Fixed to false rather than taking the answer from the chart type.
		return false;
	}
	
	@Override
	protected String getXAxisName() {
		return "Pixel Value";
	}

	@Override
	protected XYChartPreview createPreviewChart() {
		// No preview chart is offered for this chart type.
		return null;
	}

}
