/*
 * Shows min, max, average and standard deviation for each chart series in a grid of Text nodes. A
 * row label goes in column 0 and each series fills its own column. Each time the image changes,
 * the grid is rebuilt from the BasicStat attached to each data point, and getNode exposes the same
 * grid throughout.
 */
package controller.configuration.chart;

import basicElement.fxElement.chart.BasicStat;
import basicElement.fxElement.chart.ChartDataDisplayer;
import basicElement.mda.postAcquisition.MdaImage;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.GridPane;
import javafx.scene.text.Text;

public class StatChartDataDisplayer implements
		ChartDataDisplayer {

	private GridPane grid;

	private Text minText;
	private Text maxText;
	private Text averageText;
	private Text standardDeviationText;

	/**
	 * Shared by all instances. It groups thousands and keeps at most two decimals, using the
	 * default locale's symbols, so 12345.678 shows as 12,345.68.
	 */
	private static final NumberFormat format = new DecimalFormat("#,###.##");

	public StatChartDataDisplayer() {
		super();
		this.minText = new Text("Min");
		this.maxText = new Text("Max");
		this.averageText = new Text("Average");
		this.standardDeviationText = new Text("Standard deviation");
		this.grid = new GridPane();
		grid.getStyleClass().add("globalEvoPopContent");
	}

	@Override
	public void onImageChanged(
			List<XYChart.Data<Number, Number>> datas, List<MdaImage> images) {
		// The four label Text nodes are created once and re-added after each clear, so only the
		// value texts are new on each call.
		grid.getChildren().clear();
		grid.add(minText, 0, 0);
		grid.add(maxText, 0, 1);
		grid.add(averageText, 0, 2);
		grid.add(standardDeviationText, 0, 3);
		// Series columns start at 1, and each value gets style class roi1, roi2 and so on, so its
		// colour can follow its series.
		int count = 1;
		for(XYChart.Data<Number, Number> data : datas) {
			// Every data point must carry a BasicStat as its extra value, or this cast fails.
			BasicStat stats = (BasicStat) data.getExtraValue(); 
			Text minValueText = new Text(format.format(stats.getMin()));
			Text maxValueText = new Text(format.format(stats.getMax()));
			Text averageValueText = new Text(format.format(stats.getAverage()));
			Text standardDeviationValueText = new Text(format.format(stats.getStandardDeviation()));
			minValueText.getStyleClass().add("roi"+count);
			maxValueText.getStyleClass().add("roi"+count);
			averageValueText.getStyleClass().add("roi"+count);
			standardDeviationValueText.getStyleClass().add("roi"+count);
			grid.add(minValueText, count, 0);
			grid.add(maxValueText, count, 1);
			grid.add(averageValueText, count, 2);
			grid.add(standardDeviationValueText, count, 3);
			count++;
		}
	}

	@Override
	public Node getNode() {
		return grid;
	}

}
