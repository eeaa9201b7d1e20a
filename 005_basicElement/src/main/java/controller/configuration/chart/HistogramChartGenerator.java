/*
 * Draws an image histogram, for the whole image or for one region of interest, as a filled step
 * curve, reduced to at most about a thousand bins. RoiChartsManager calls createDatas for each
 * image and region; filterData trims empty ends, groups bins, builds the step outline, pads it
 * with zero points and sets the x tick unit. Ranges the user selects on the chart are turned into
 * special LUT intervals and passed to the chart pane controller. HistogramResolutionPlugin, added
 * to the chart, sets the x-axis range.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.XYChartPreview;
import basicElement.fxElement.chart.chartfxlib.ChartScreenshotExportPlugin;
import basicElement.fxElement.chart.chartfxlib.ExportChartPlugin;
import basicElement.fxElement.chart.chartfxlib.LegendDatasetHiddable;
import basicElement.fxElement.chart.chartfxlib.LegendOnOffPlugin;
import basicElement.fxElement.chart.chartfxlib.ReducingLineRendererLegend;
import basicElement.fxElement.chart.chartfxlib.RoiChart2;
import basicElement.fxElement.chart.chartfxlib.RoiChartPlugin;
import basicElement.fxElement.chart.chartfxlib.StylableXYChart;
import basicElement.fxElement.chart.chartfxlib.ThresholdAxis;
import basicElement.imageTreatment.LutSpecialInterval;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.iterable.DataIterable;
import basicElement.roi.PointInt;

import controller.postAcquisition.ChartDataCreator2;
import controller.postAcquisition.ChartDataManager;
import controller.postAcquisition.RoiChartsManager;

import de.gsi.chart.XYChart;
import de.gsi.chart.axes.spi.DefaultNumericAxis;
import de.gsi.chart.plugins.ChartPlugin;
import de.gsi.chart.renderer.Renderer;
import de.gsi.chart.ui.ToolBarFlowPane;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;

import test.configGenerator.chart.data.ChartGeneratorParameters;
import test.configGenerator.chart.data.ChartType;

import utils.Utilities;

/**
 * A standard histogram with a good rendering by limiting the points by screen resolution.
 * <br/>
 * It is also possible to select the area of interest in this chart.
 *
 */
public class HistogramChartGenerator extends XYChartGenerator<XYChart> {	

	public HistogramChartGenerator(ChartGeneratorParameters generatorFactory, ChartPaneCtrl chartPaneCtrl,
			ChartType type) {
		super(generatorFactory, chartPaneCtrl, type);
	}

	@Override
	protected Collection<ChartDataManager> createChartManagerImpl() {
		// The anonymous creator ignores the index and sends every image and region pair to
		// createDatas.
		RoiChartsManager manager = new RoiChartsManager(getChartNode(), new ChartDataCreator2(2) {

			@Override
			protected List<double[]> createDataImpl(MdaImage image, DataIterable roi, int index) {
				return createDatas(image, roi);
			}
		}, getLegendPrefix());
		manager.setxIndexAdjuster(null);

		// One manager handles all regions, so a singleton collection is returned.
		return Collections.singleton(manager);
	}

	protected List<double[]> createDatas(MdaImage image, DataIterable roi) {
		int[] histogram;
		// A null region means the histogram of the whole image.
		if (roi != null) {
			histogram = image.getHistogram(roi.getRoi());
		} else {
			histogram = image.getHistogram();
		}

		return filterData(histogram, image.getBitDepth());
	}

	/**
	 * Filter data to send only significant datas to chart.
	 */
	private List<double[]> filterData(int[] originalDatas, int bitDepth) {
		// min and max keep their sentinel values when no bin in the threshold window is non-zero;
		// the grouping loop then never runs and an empty list is returned.
		int min = Integer.MAX_VALUE;
		int max = Integer.MIN_VALUE;
		LinkedList<PointInt> datas = new LinkedList<PointInt>();

		// get thresholds
		double thresholdMin = getThresholdMin();
		double thresholdMax = getThresholdMax();
			

		// calc limits
		int indexStart;
		// Thresholds clip the scanned index window: an infinite threshold leaves that side open,
		// and a finite one is clamped into [0, length - 1] after truncation to int.
		if (Double.isFinite(thresholdMin)) {
			indexStart = Math.max(0, (int) thresholdMin);
		} else {
			indexStart = 0;
		}
		int indexEnd;
		if (Double.isFinite(thresholdMax)) {
			indexEnd = Math.min(originalDatas.length - 1, (int) thresholdMax);
		} else {
			indexEnd = originalDatas.length - 1;			
		}			
		

		// find data limit
		for (int i = indexStart; i <= indexEnd; i++) {
			if (originalDatas[i] != 0) {
				min = Math.min(min, i);
				max = Math.max(max, i);
			}
		}

		// group the values into at most about 1000 bins
		double valuePerData = Math.max(1, (max - min) / 1000);
		for (int i = min; i <= max; i += valuePerData) {
			int value = 0;
			// The length guard stops the last group at the end of the array when it would run past
			// it.
			for (int j = 0; j < valuePerData && i + j < originalDatas.length; j++) {
				value += originalDatas[i + j];
			}

			datas.add(new PointInt(i, value));
		}

		LinkedList<double[]> filteredDatas = new LinkedList<double[]>();

		// Each non-zero group becomes a flat top from x - w/2 to x + w/2, where w is the group
		// width, and a zero point is added wherever the curve rises from or falls to zero. Example
		// with w = 1: (10, 5) then (11, 0) gives (9.5, 0), (9.5, 5), (10.5, 5), (10.5, 0).
		int lastValue = 0;
		for (PointInt data : datas) {
			if (data.getY() != 0 && lastValue == 0) {
				filteredDatas.add(new double[] { data.getX() - valuePerData / 2., 0 });
			}
			if (data.getY() != 0) {
				filteredDatas.add(new double[] { data.getX() - valuePerData / 2., data.getY() });
				filteredDatas.add(new double[] { data.getX() + valuePerData / 2., data.getY() });
			}
			if (data.getY() == 0 && lastValue != 0) {
				filteredDatas.add(new double[] { data.getX() - valuePerData / 2., 0 });
			}
			lastValue = data.getY();
		}

		if (!filteredDatas.isEmpty()) {
			
			// tick per 1/10 of data range or of (1<<bitDepth) if no data found
			int tick;
			if (min != Integer.MAX_VALUE && max != Integer.MIN_VALUE) {
				if (min == max) {
					tick = 1;
				} else {
					// The tick is a tenth of the data span, but at least 1: min 100 and max 5100
					// give 500, and a span under 10 gives 1.
					tick = Math.max(10, max - min) / 10;
				}
				
			} else {
				tick = (1 << bitDepth) / 10;
			}

			// A zero point one tick left of the data is added only when it stays at or above 0;
			// otherwise the zero point sits half a group left of the first point.
			if (min - tick >= 0 && min != Integer.MAX_VALUE) {
				filteredDatas.addFirst(new double[] { min - tick, 0 });
			} else {
				filteredDatas.addFirst(new double[] { filteredDatas.getFirst()[0] - valuePerData / 2., 0 });
			}

			// With min 100, max 5100, 16 bits and w = 5, this adds (5102.5, 0) and (5600, 0); past
			// 1 << bitDepth, the curve is closed at that value.
			if (max + tick <= (1 << bitDepth) && max != Integer.MIN_VALUE) {
				
				// add information indicating the end of data
				filteredDatas.addLast(new double[] { max + valuePerData / 2., 0 });
				
				// add one blank point to the right
				filteredDatas.addLast(new double[] { max + tick, 0 });
			} else {
				filteredDatas.addLast(new double[] { filteredDatas.getLast()[0] + valuePerData / 2., 0 });
				filteredDatas.addLast(new double[] { (1 << bitDepth), 0 });
			}

			// The tick unit is applied through Utilities.runSafe, and only when the curve has
			// points.
			Utilities.runSafe(() -> getChartNode().getXAxis().setTickUnit(tick));
		}

		return filteredDatas;
	}

	@Override
	protected XYChart createChartNode() {

		// create chart
		DefaultNumericAxis xAxis = new DefaultNumericAxis(getXAxisName());
		DefaultNumericAxis yAxis = new ThresholdAxis(getYAxisName());
		xAxis.setUnit(null);
		yAxis.setUnit(null);
		StylableXYChart histoChart = new StylableXYChart(xAxis, yAxis);
		histoChart.setTitle(getChartName());

		xAxis.setAutoRanging(true);
		yAxis.setAutoRanging(true);

		// Zero is forced into both axes and padding added, so the histogram's base line and its
		// low end stay on screen.
		xAxis.setForceZeroInRange(true);
		yAxis.setForceZeroInRange(true);
		xAxis.setAutoRangePadding(0.2);
		yAxis.setAutoRangePadding(0.2);
		
		// Each selected range becomes a LUT interval of integer bounds, truncated from the range's
		// x limits, coloured as an ARGB value from the range's colour; the whole set replaces the
		// controller's intervals each time.
		RoiChartPlugin roiPlugin = new RoiChartPlugin(true, false);

		histoChart.getPlugins().addAll(new HistogramResolutionPlugin(getChartPaneCtrl()), roiPlugin,
				new ExportChartPlugin(), new ChartScreenshotExportPlugin(), new LegendOnOffPlugin());
		roiPlugin.addRoiListener((rois) -> {			
			// The controller can be null, in which case selections change nothing outside the
			// chart.
			if (getChartPaneCtrl() != null) {
				LutSpecialInterval[] intervals = new LutSpecialInterval[rois.size()];
				int index = 0;
				for (RoiChart2 roi : rois) {
					intervals[index] = new LutSpecialInterval((int) roi.getXMin(), (int) roi.getXMax(),
							Utilities.getARGB(roi.getColor().getRed(), roi.getColor().getGreen(),
									roi.getColor().getBlue()));
					index++;
				}
				getChartPaneCtrl().updateSpecialLutInterval(intervals);
			}
		});
		histoChart.setAnimated(false);
		histoChart.setLegendVisible(isLegendShown());
		histoChart.setId("meanEvolutionFlimChart");

		// renderer
		ReducingLineRendererLegend reducingLineRendererLegend = new ReducingLineRendererLegend();
		// Area fill makes the step outline from filterData draw as solid bars.
		reducingLineRendererLegend.setFillArea(true);
		histoChart.getRenderers().setAll(reducingLineRendererLegend);

		// legend display
		histoChart.setLegend(new LegendDatasetHiddable());

		// emphasize the toolbar
		if (histoChart.getToolBar() instanceof ToolBarFlowPane toolbar) {
			toolbar.prefHeightProperty().bind(toolbar.minHeightProperty());
			toolbar.cornerRadiusProperty().set(0);
			toolbar.setToolBarDefaultColor(Color.web("#30485B"));
			toolbar.setToolBarSelectedColor(Color.web("#30485B"));
		}
		VBox.setVgrow(histoChart, Priority.ALWAYS);
		return histoChart;
	}

	@Override
	protected XYChartPreview createPreviewChart() {
		return null;
	}

}
