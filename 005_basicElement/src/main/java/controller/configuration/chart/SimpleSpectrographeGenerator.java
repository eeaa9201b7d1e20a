/*
 * Builds a single-line spectrum chart from one image by summing pixel values down each column,
 * optionally only over an ROI's points. createChartManagerImpl wires a RoiChartsManager to the
 * chart node, and its data creator sends every image and ROI through createDatas. The column sums
 * are then passed to the spectro calibration in ConfocalSpectrographeGenerator. The chart itself
 * is an XYChart with one line renderer plus zoom, export and mouse-value plugins.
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
import basicElement.roi.PointInt;
import basicElement.roi.RoiData;

import controller.postAcquisition.ChartDataCreator2;
import controller.postAcquisition.ChartDataManager;
import controller.postAcquisition.RoiChartsManager;

import de.gsi.chart.XYChart;
import de.gsi.chart.axes.spi.DefaultNumericAxis;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import test.configGenerator.chart.data.ChartGeneratorParameters;
import test.configGenerator.chart.data.ChartType;

public class SimpleSpectrographeGenerator extends
		XYChartGenerator<XYChart> {

	/**
	 * Row length handed to ChartDataCreator2; the rows themselves come back from the calibration
	 * call in createDatas.
	 */
	private static final int DATA_SIZE = 2;

	public SimpleSpectrographeGenerator(ChartGeneratorParameters generatorFactory,
			ChartPaneCtrl chartPaneCtrl, ChartType type) {
		super(generatorFactory,chartPaneCtrl,type);
	}

	@Override
	protected Collection<ChartDataManager> createChartManagerImpl() {
		// The anonymous creator ignores its index argument, so each image and ROI pair maps
		// straight to createDatas.
		RoiChartsManager roiChartsManager2 = new RoiChartsManager(
				getChartNode(), new ChartDataCreator2(DATA_SIZE) {

					@Override
					protected List<double[]> createDataImpl(MdaImage image,
							DataIterable roi, int index) {
						return SimpleSpectrographeGenerator.createDatas(image, roi);
					}
				}, getLegendPrefix());
		roiChartsManager2.setxIndexAdjuster(null);
		return Arrays
				.asList(new ChartDataManager[] { roiChartsManager2 });
	}

	@Override
	protected XYChart createChartNode() {
		// Both axes start with empty labels. A null or whitespace-only chart name leaves the chart
		// without a title.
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
		// setAll replaces any renderers the chart already held with this single line renderer.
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
		// One accumulator per image column, so the result always has image width entries whatever
		// the ROI covers.
		double[] datas = new double[image.getWidth()];
		
		RoiData roiData = roi == null ? null : roi.getRoi();
		ImageData imageData = image.getData();
		// With an ROI, each ROI point adds its value to the column of its x: points (2,0) and
		// (2,1) holding 3 and 4 give datas[2] = 7. Without an ROI, every row is summed into each
		// column.
		if (roiData != null) {
				for(PointInt point : roiData) {
					datas[point.x] += imageData.getIntValue(point.x, point.y);
				}
		} else {
			for(int y=0;y<imageData.getHeight();y++) {
				for(int x=0;x<imageData.getWidth();x++) {
					datas[x]+=imageData.getIntValue(x, y);
				}
			}
		}
		// The calibrated list returned here becomes the chart's data rows.
		return ConfocalSpectrographeGenerator.useSpectroCalibration(image, datas);
	}

	@Override
	public boolean isMultipleImageChart() {
		// Fixed to false rather than taking the answer from the chart type as XYChartGenerator
		// would.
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
