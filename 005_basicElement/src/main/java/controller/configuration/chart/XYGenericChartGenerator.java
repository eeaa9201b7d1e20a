/*
 * Builds a chart of one value per image against a time axis, where each point is the image number
 * with offset plus one and the mean over a region of interest, or the whole-image average when no
 * region is given. createChartManagerImpl hands a RoiChartsManager a data creator that resolves
 * which image to read, then calls createDatas for the point. createChartNode builds the axes,
 * plugins, renderer and legend, and a hover popup that shows the hovered x value and each series'
 * y value beside a colored line swatch. Subclasses can change the point layout, value ranges,
 * popup cells and renderer through the protected hooks.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.XYChartPreview;
import basicElement.fxElement.chart.chartfxlib.ChartScreenshotExportPlugin;
import basicElement.fxElement.chart.chartfxlib.ChartUtils;
import basicElement.fxElement.chart.chartfxlib.DataAndImage;
import basicElement.fxElement.chart.chartfxlib.DatasetAndImage;
import basicElement.fxElement.chart.chartfxlib.ExportChartPlugin;
import basicElement.fxElement.chart.chartfxlib.ImageChartSelector;
import basicElement.fxElement.chart.chartfxlib.LegendDatasetHiddable;
import basicElement.fxElement.chart.chartfxlib.LegendOnOffPlugin;
import basicElement.fxElement.chart.chartfxlib.MouseValueDisplayer;
import basicElement.fxElement.chart.chartfxlib.MyZoomer;
import basicElement.fxElement.chart.chartfxlib.ReducingLineRendererLegend;
import basicElement.fxElement.chart.chartfxlib.StylableXYChart;
import basicElement.fxElement.chart.chartfxlib.TimeMilliSecondFormatter;
import basicElement.imageTreatment.ImageStatistic;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.ImageData;
import basicElement.mda.postAcquisition.imageData.iterable.DataIterable;
import basicElement.roi.RoiData;

import controller.postAcquisition.ChartDataCreator2;
import controller.postAcquisition.ChartDataManager;
import controller.postAcquisition.RoiChartsManager;

import de.gsi.chart.XYChart;
import de.gsi.chart.axes.spi.DefaultNumericAxis;
import de.gsi.chart.renderer.Renderer;
import de.gsi.dataset.DataSet;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Line;
import javafx.scene.text.Text;
import javafx.util.StringConverter;

import test.configGenerator.chart.data.ChartGeneratorParameters;
import test.configGenerator.chart.data.ChartType;

public class XYGenericChartGenerator extends XYChartGenerator<XYChart> {
	private static final String LEGEND = "legend";
	/**
	 * In the hover popup, row 0 holds the colored line swatches and row 1 holds the values under
	 * them.
	 */
	private static final int LINE_ROW_IDX = 0;
	private static final int VALUE_ROW_IDX = 1;
	/**
	 * Each point is an array of two values, x then y, as createDatas builds it.
	 */
	private static final int DATA_SIZE = 2;
	// to display only 2 digit after dot
	protected static final NumberFormat format = new DecimalFormat("#,###.##");

	/**
	 * Renders axis numbers through the shared format, so 1234.567 shows as "1,234.57".
	 */
	protected static final StringConverter<Number> tickLabelFormat = new StringConverter<Number>() {

		@Override
		public String toString(Number object) {
			return format.format(object.doubleValue());
		}

		@Override
		public Number fromString(String string) {
			return Double.parseDouble(string);
		}
	};
	/**
	 * The popup nodes stay null until the first hover that finds a value, and are then reused for
	 * every later hover.
	 */
	private VBox popupRoot;
	private GridPane valueGrid;
	private ImageView iv;
	private Map<Integer, Map<Integer, Integer>> filterMap;
	private ImageChartSelector imageChartSelector;

	public XYGenericChartGenerator(ChartGeneratorParameters generatorFactory, ChartPaneCtrl chartPaneCtrl,
			ChartType type) {
		super(generatorFactory, chartPaneCtrl, type);
	}

	@Override
	protected Collection<ChartDataManager> createChartManagerImpl() {
		// A single manager; its anonymous creator resolves the image and then turns it into
		// points.
		return Arrays.asList(new RoiChartsManager(getChartNode(), new ChartDataCreator2(getDataSize()) {

			@Override
			protected List<double[]> createDataImpl(MdaImage image, DataIterable roi, int index) {
				// A null sub-index makes this return null, so no points come from that image.
				Integer subIndex = getSubIndex(image, index);
				if (subIndex != null) {
					final MdaImage imageLoc;
					// Stack images take their sub-image from the source images, and other images
					// take it from the sibling images.
					if (isStackImage()) {
						imageLoc = image.getSrcImages().get(subIndex);
					} else {
						imageLoc = image.getSiblingImages().get(subIndex);
					}

					return createDatas(imageLoc, roi);
				}
				return null;
			}

			@Override
			public double getRangeMin(DataSet dataset, int dimIndex, int dataIndex) {
				return getDataRangeMin(dataset, dimIndex, dataIndex);
			}

			@Override
			public double getRangeMax(DataSet dataset, int dimIndex, int dataIndex) {
				return getDataRangeMax(dataset, dimIndex, dataIndex);
			}
		}, getLegendPrefix()));
	}

	/**
	 * By default both the minimum and the maximum of a point are its own coordinate, so a point
	 * adds no extent beyond its value.
	 */
	protected double getDataRangeMin(DataSet dataset, int dimIndex, int dataIndex) {
		return dataset.get(dimIndex, dataIndex);
	}

	protected double getDataRangeMax(DataSet dataset, int dimIndex, int dataIndex) {
		return dataset.get(dimIndex, dataIndex);
	}

	protected int getDataSize() {
		return DATA_SIZE;
	}

	/**
	 * Without a filter entry for this index, the index itself is used. With one, the sub-image is
	 * looked up by the image's sequence number, and that lookup can return null.
	 */
	private Integer getSubIndex(MdaImage image, int index) {
		if (filterMap != null) {
			Map<Integer, Integer> seqAndSubImageIndexes = filterMap.get(index);
			if (seqAndSubImageIndexes != null) {
				return seqAndSubImageIndexes.get(image.getSequenceNum());
			}
		}
		return index;
	}

	/**
	 * For an image whose number with offset is 4 and whose ROI mean is 12.5, this returns one
	 * point {5, 12.5}. An image without data yields an empty list.
	 */
	protected List<double[]> createDatas(MdaImage image, DataIterable roi) {
		ImageData imageData = image.getData();
		if (imageData != null) {
			final double data;
			if (roi == null) {
				data = image.getAverage(null);
			} else {
				data = ImageStatistic.imageMean(roi.getDataIterable(imageData));
			}
			return Collections.singletonList(new double[] { image.getNumWithOffset() + 1, data });
		}
		return Collections.emptyList();
	}

	@Override
	protected XYChart createChartNode() {
		DefaultNumericAxis xAxis = new DefaultNumericAxis(getXAxisName());
		// The x values are shown as times through the millisecond formatter.
		xAxis.setTimeAxis(true);
		xAxis.setAxisLabelFormatter(new TimeMilliSecondFormatter());
		DefaultNumericAxis yAxis = new DefaultNumericAxis(getYAxisName());
		StylableXYChart meanChart = new StylableXYChart(xAxis, yAxis);
		meanChart.setTitle(getChartName());
		xAxis.setUnit(null);
		yAxis.setUnit(null);
		xAxis.setAutoRanging(true);
		yAxis.setAutoRanging(true);
		// Zero is not forced into either range, so autoranging fits the axes to the data alone.
		xAxis.setForceZeroInRange(false);
		yAxis.setForceZeroInRange(false);
		MouseValueDisplayer mouseValueDisplayer = new MouseValueDisplayer((chart, x, y) -> {
			List<DataAndImage> datas = ChartUtils.getDataByXValue(chart, x, ChartUtils.POINT_IMAGE_CREATOR);
			if (valueGrid != null) {
				// Old cells are removed on every hover, because each call adds new cells to the
				// same grid.
				valueGrid.getChildren().clear();
			}
			DataAndImage nonNullValue = null;
			// Keeps the last non-null entry, whose x value and image fill the first column and the
			// thumbnail.
			for (DataAndImage data : datas) {
				if (data != null) {
					nonNullValue = data;
				}
			}
			if (nonNullValue != null) {
				if (valueGrid == null) {
					valueGrid = new GridPane();
					valueGrid.getStyleClass().add("globalEvoPopupValues");
					iv = new ImageView();
					iv.setPreserveRatio(true);
					iv.setFitHeight(80);
					popupRoot = new VBox(valueGrid, iv);
					popupRoot.getStyleClass().add("globalEvoPopupRoot");
				}
				initPopupValueGrid(valueGrid, nonNullValue);
				iv.setImage(nonNullValue.getImage() == null ? null : nonNullValue.getImage().getFxMini());

				// The count is used both as the dataset index and as the popup column, so entries
				// are matched to the chart's datasets by position.
				int count = 0;
				for (DataAndImage data : datas) {
					DataSet dataset = chart.getAllDatasets().get(count);
					// Datasets without ROI details default to the classes "roi1" and "image0".
					// These classes tie each popup cell to its series styling.
					int roiNum = 1;
					int imgRoiIdx = 0;
					if (dataset instanceof DatasetAndImage imAndData) {
						RoiData roiPos = imAndData.getRoi();
						if (roiPos != null) {
							roiNum = roiPos.getRoiNum();
						}
						imgRoiIdx = imAndData.getRoiSubIdx();
					}

					if (data != null) {
						addPopupColumn(valueGrid, count, data, Arrays.asList("roi" + roiNum, "image" + imgRoiIdx));
					}
					count++;
				}
			}
			// Stays null until some hover has found a value, and after that the same root is
			// returned even when the grid is left empty.
			return popupRoot;
		});
		meanChart.getPlugins().addAll(new MyZoomer(), new ExportChartPlugin(), new ChartScreenshotExportPlugin(),
				mouseValueDisplayer, new LegendOnOffPlugin());
		meanChart.setAnimated(false);
		meanChart.setLegendVisible(isLegendShown());
		meanChart.setId("meanEvolutionFlimChart");

		// Replaces every default renderer with this chart's own renderer.
		meanChart.getRenderers().setAll(createRenderer());
		meanChart.setLegend(new LegendDatasetHiddable());
		VBox.setVgrow(meanChart, Priority.ALWAYS);

		return meanChart;
	}

	protected void initPopupValueGrid(GridPane grid, DataAndImage nonNullValue) {
		// Column 0 shows the hovered point's x value.
		grid.add(new Text(format.format(nonNullValue.getData(0))), 0, VALUE_ROW_IDX);
	}

	/**
	 * Values go in column columnIdx + 1 because column 0 holds the x value. Above each value sits
	 * a 50-pixel line that carries the legend class and the series classes.
	 */
	protected void addPopupColumn(GridPane grid, int columnIdx, DataAndImage data, List<String> styleClasses) {
		Text averageValueText = new Text(format.format(data.getData(1)));
		averageValueText.getStyleClass().addAll(styleClasses);
		grid.add(averageValueText, columnIdx + 1, VALUE_ROW_IDX);
		Line averageValueLine = new Line(0, 0, 50, 0);
		averageValueLine.getStyleClass().add(LEGEND);
		averageValueLine.getStyleClass().addAll(styleClasses);
		grid.add(averageValueLine, columnIdx + 1, LINE_ROW_IDX);
	}

	protected Renderer createRenderer() {
		return new ReducingLineRendererLegend();
	}

	@Override
	protected XYChartPreview createPreviewChart() {
		// This chart type offers no preview chart.
		return null;
	}

	@Override
	public void clear() {
		super.clear();
		// The selector field is never assigned in this class, so it is cleared only when a
		// subclass has set it.
		if (imageChartSelector != null) {
			imageChartSelector.clear();
		}
	}
}
