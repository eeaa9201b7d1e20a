/*
 * Plots one point per image holding the mean, min, max and standard deviation of its pixel values,
 * measured over the whole image or over an ROI and limited by the chart's thresholds. The x of
 * each point is the image number. The axis range is taken from each point's min and max, and a
 * stat renderer draws the spread. The popup grid extends the inherited layout with rows for min,
 * max and standard deviation.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.BasicStat;
import basicElement.fxElement.chart.chartfxlib.DataAndImage;
import basicElement.fxElement.chart.chartfxlib.ReducingStatRendererLegend;
import basicElement.imageTreatment.ImageStatistic;
import basicElement.mda.postAcquisition.MdaImage;
import basicElement.mda.postAcquisition.imageData.iterable.DataIterable;

import de.gsi.chart.renderer.Renderer;
import de.gsi.dataset.DataSet;

import java.util.Collections;
import java.util.List;

import javafx.geometry.HPos;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

import test.configGenerator.chart.data.ChartGeneratorParameters;
import test.configGenerator.chart.data.ChartType;

public class StatisticChartGenerator extends XYGenericChartGenerator {

	/**
	 * Positions within each data row, with DATA_SIZE as the row length. The same numbers serve as
	 * the popup grid rows for each statistic.
	 */
	public static final int X_IDX = 0;
	public static final int MEAN_IDX = 1;
	public static final int MIN_IDX = 2;
	public static final int MAX_IDX = 3;
	public static final int STANDARD_DEV_IDX = 4;
	public static final int DATA_SIZE = 5;

	public StatisticChartGenerator(ChartGeneratorParameters generatorFactory,
			ChartPaneCtrl chartPaneCtrl, ChartType type) {
		super(generatorFactory,chartPaneCtrl, type);
	}

	@Override
	protected List<double[]> createDatas(MdaImage image, DataIterable roi) {
		double[] data = new double[DATA_SIZE];
		double thresholdMin = getThresholdMin();
		double thresholdMax = getThresholdMax();
		// A NaN or infinite threshold becomes the most extreme finite double, so that side places
		// no limit on the statistics.
		if(!Double.isFinite(thresholdMin)) {
			thresholdMin = -Double.MAX_VALUE;
		}
		if(!Double.isFinite(thresholdMax)) {
			thresholdMax = Double.MAX_VALUE;
		}
		BasicStat imageStat = roi == null ? ImageStatistic
				.imageStat(image, image.getDataIterable(), thresholdMin,
						thresholdMax) : ImageStatistic.imageStat(image,
				roi.getDataIterable(image), thresholdMin, thresholdMax);

		// Image numbers are shifted to start at 1, so an image numbered 0 with its offset is
		// plotted at x = 1.
		data[X_IDX] = (double) image.getNumWithOffset() + 1;
		data[MEAN_IDX] = imageStat.getAverage();
		data[MIN_IDX] = imageStat.getMin();
		data[MAX_IDX] = imageStat.getMax();
		data[STANDARD_DEV_IDX] = imageStat.getStandardDeviation();
		return Collections.singletonList(data);
	}

	@Override
	protected double getDataRangeMin(DataSet dataset, int dimIndex,
			int dataIndex) {
		// Dimension 0 uses the x value itself. Any other dimension reports the row's min, so the y
		// range covers each point's full spread rather than only its mean.
		return dimIndex == 0 ? dataset.get(dimIndex, dataIndex) : dataset.get(
				MIN_IDX, dataIndex);
	}

	@Override
	protected double getDataRangeMax(DataSet dataset, int dimIndex,
			int dataIndex) {
		// Same as the minimum side, but reading the row's max.
		return dimIndex == 0 ? dataset.get(dimIndex, dataIndex) : dataset.get(
				MAX_IDX, dataIndex);
	}

	@Override
	protected Renderer createRenderer() {
		return new ReducingStatRendererLegend();
	}

	@Override
	protected int getDataSize() {
		return DATA_SIZE;
	}

	@Override
	protected void initPopupValueGrid(GridPane grid, DataAndImage value) {
		// Value labels go right-aligned in column 1, on the rows named by the index constants,
		// from Average on row 1 to Standard Dev. on row 4.
		super.initPopupValueGrid(grid, value);
		Text avgText = new Text("Average");
		Text minText = new Text("Min");
		Text maxText = new Text("Max");
		Text stdDevText = new Text("Standard Dev.");
		GridPane.setHalignment(avgText, HPos.RIGHT);
		GridPane.setHalignment(minText, HPos.RIGHT);
		GridPane.setHalignment(maxText, HPos.RIGHT);
		GridPane.setHalignment(stdDevText, HPos.RIGHT);
		grid.add(avgText, 1, MEAN_IDX);
		grid.add(minText, 1, MIN_IDX);
		grid.add(maxText, 1, MAX_IDX);
		grid.add(stdDevText, 1, STANDARD_DEV_IDX);
	}

	@Override
	protected void addPopupColumn(GridPane grid, int columnIdx,
			DataAndImage data, List<String> styleClasses) {
		// The inherited column is shifted one place right, and these three values go one further.
		// For columnIdx 0, the base call gets column 1 and min, max and standard deviation land in
		// column 2, rows 2 to 4. They are formatted with the inherited format and styled with the
		// given classes.
		super.addPopupColumn(grid, columnIdx + 1, data, styleClasses);
		Text minValueText = new Text(format.format(data.getData(MIN_IDX)));
		Text maxValueText = new Text(format.format(data.getData(MAX_IDX)));
		Text stdDevValueText = new Text(format.format(data
				.getData(STANDARD_DEV_IDX)));
		minValueText.getStyleClass().addAll(styleClasses);
		maxValueText.getStyleClass().addAll(styleClasses);
		stdDevValueText.getStyleClass().addAll(styleClasses);
		grid.add(minValueText, columnIdx + 2, MIN_IDX);
		grid.add(maxValueText, columnIdx + 2, MAX_IDX);
		grid.add(stdDevValueText, columnIdx + 2, STANDARD_DEV_IDX);
	}
}
