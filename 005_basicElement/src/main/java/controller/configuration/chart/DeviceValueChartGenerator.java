/*
 * Builds a time-based line chart of values for one device, whose data comes from a
 * DeviceDatasetChartManager keyed by the parameters' device id. Hovering with the mouse shows a
 * popup grid that lists, for the hovered x, the time and each dataset's value under a legend line
 * styled by ROI number and image index.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.XYChartPreview;
import basicElement.fxElement.chart.chartfxlib.ChartUtils;
import basicElement.fxElement.chart.chartfxlib.DatasetAndImage;
import basicElement.fxElement.chart.chartfxlib.ExportChartPlugin;
import basicElement.fxElement.chart.chartfxlib.LegendOnOffPlugin;
import basicElement.fxElement.chart.chartfxlib.MouseValueDisplayer;
import basicElement.fxElement.chart.chartfxlib.MyZoomer;
import basicElement.fxElement.chart.chartfxlib.ReducingLineRendererLegend;
import basicElement.fxElement.chart.chartfxlib.StylableXYChart;
import basicElement.fxElement.chart.chartfxlib.TimeMilliSecondFormatter;
import basicElement.roi.RoiData;

import com.galrolia.utils.math.PointDouble;

import controller.postAcquisition.ChartDataManager;
import controller.postAcquisition.DeviceDatasetChartManager;

import de.gsi.chart.XYChart;
import de.gsi.chart.axes.spi.DefaultNumericAxis;
import de.gsi.dataset.DataSet;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;

import test.configGenerator.chart.data.ChartGeneratorParameters;
import test.configGenerator.chart.data.ChartType;

public class DeviceValueChartGenerator extends XYChartGenerator<XYChart> {
	/**
	 * Shared by all instances and used only in the hover callback.
	 */
	protected static final NumberFormat format = new DecimalFormat("#,###.##");

	/**
	 * Created on the first hover that finds data and reused afterwards; it is cleared before each
	 * refill.
	 */
	private GridPane valueGrid;

	public DeviceValueChartGenerator(ChartGeneratorParameters generatorFactory, ChartPaneCtrl chartPaneCtrl,
			ChartType type) {
		super(generatorFactory, chartPaneCtrl, type);
	}

	@Override
	protected Collection<ChartDataManager> createChartManagerImpl() {
		return Collections.singletonList(new DeviceDatasetChartManager(getChartNode(), getFactory().getDeviceId()));
	}

	@Override
	protected XYChart createChartNode() {
		DefaultNumericAxis xAxis = new DefaultNumericAxis("");
		// The x axis shows time, formatted by TimeMilliSecondFormatter.
		xAxis.setTimeAxis(true);
		xAxis.setAxisLabelFormatter(new TimeMilliSecondFormatter());

		DefaultNumericAxis yAxis = new DefaultNumericAxis("");
		StylableXYChart meanChart = new StylableXYChart(xAxis, yAxis);

		meanChart.setTitle(getChartName());
		xAxis.setAutoRanging(true);
		yAxis.setAutoRanging(true);
		// Auto-ranging without forcing zero keeps the view on the actual range of the values.
		xAxis.setForceZeroInRange(false);
		yAxis.setForceZeroInRange(false);

		MouseValueDisplayer mouseValueDisplayer = new MouseValueDisplayer((chart, x, y) -> {
			List<PointDouble> datas = ChartUtils.getDataByXValue(chart, x, ChartUtils.POINT_DOUBLE_CREATOR);

			if (valueGrid != null) {
				valueGrid.getChildren().clear();
			}

			if (!datas.isEmpty()) {
				if (valueGrid == null) {
					valueGrid = new GridPane();
					valueGrid.getStyleClass().add("globalEvoPopupValues");
				}
				// Row 0 holds legend lines and row 1 the values; column 0 holds the x value and
				// column count + 1 the value of the count-th non-null point.
				int valueRowIdx = 1;
				int lineRowIdx = 0;
				int count = 0;
				for (PointDouble data : datas) {
					if (data != null) {

						valueGrid.add(new Text(format.format(data.getX())), 0, valueRowIdx);
						// count advances only for non-null points and picks the matching dataset
						// by position.
						DataSet dataset = chart.getAllDatasets().get(count);
						int roiNum = 1;
						int imgRoiIdx = 0;

						// Datasets that carry no ROI info keep roi1 and image0 as style classes.
						if (dataset instanceof DatasetAndImage) {
							RoiData roiPos = ((DatasetAndImage) dataset).getRoi();
							if (roiPos != null) {
								roiNum = roiPos.getRoiNum();
							}
							imgRoiIdx = ((DatasetAndImage) dataset).getRoiSubIdx();
						}

						Text averageValueText = new Text(format.format(data.getY()));
						// Style classes such as roi2 and image1 let the stylesheet style the value
						// text and its legend line alike.
						averageValueText.getStyleClass().addAll("roi" + roiNum, "image" + imgRoiIdx);

						valueGrid.add(averageValueText, count + 1, valueRowIdx);
						Line averageValueLine = new Line(0, 0, 50, 0);
						averageValueLine.getStyleClass().addAll("legend", "roi" + roiNum, "image" + imgRoiIdx);
						valueGrid.add(averageValueLine, count + 1, lineRowIdx);

						count++;
					}
				}
			}

			// Returns null until some hover has found data, and an emptied grid when a later hover
			// finds none.
			return valueGrid;
		});

		meanChart.getPlugins().addAll(new MyZoomer(), new ExportChartPlugin(), mouseValueDisplayer,
				new LegendOnOffPlugin());
		meanChart.setLegendVisible(isLegendShown());
		meanChart.setAnimated(false);
		meanChart.setId("meanEvolutionFlimChart");
		meanChart.getRenderers().setAll(new ReducingLineRendererLegend());

		// Lets the chart take spare height when it is placed in a VBox.
		VBox.setVgrow(meanChart, Priority.ALWAYS);

		return meanChart;
	}

	@Override
	protected XYChartPreview createPreviewChart() {
		return null;
	}
}
