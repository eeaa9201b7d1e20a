package basicElement.fxElement.chart;

import controller.postAcquisition.ChartAndStylableSeries;

import javafx.beans.property.StringProperty;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Insets;
import javafx.geometry.Side;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Text;

/**
 * A Pane to display two different ChartAndStylableSeries, one on top of the
 * other. The two charts should display the same x-values. The chart's x-axis is
 * visible only for the right chart.
 */
public class DualChart extends VBox{

	ChartAndStylableSeries leftChart;
	ChartAndStylableSeries rightChart;

	private boolean changing;

	NumberAxis xAxisLeft;
	NumberAxis yAxisLeft;
	NumberAxis yAxisRight;

	Text title = new Text();
	HBox header = new HBox(title);

	/**
	 * Builds the graphic component
	 * @param leftChart The first ChartAndStylableSeries, drawn on top. Its x-axis
	 * is not visible
	 * @param rightChart The second ChartAndStylableSeries. Its x-axis is kept in
	 * sync with the left chart's x-axis
	 */
	public DualChart(ChartAndStylableSeries leftChart, ChartAndStylableSeries rightChart) {

		getStyleClass().add("dualChart");
		xAxisLeft = (NumberAxis) leftChart.getXAxis();
		yAxisLeft = (NumberAxis) leftChart.getYAxis();
		NumberAxis xAxisRight = (NumberAxis) rightChart.getXAxis();
		yAxisRight = (NumberAxis) rightChart.getYAxis();

		// Lets clicks on the upper chart's empty areas reach the chart stacked beneath it.
		rightChart.getNode().setPickOnBounds(false);
		leftChart.getNode().setPickOnBounds(false);

		title.getStyleClass().add("chart-title");

		yAxisLeft.setSide(Side.LEFT);
		yAxisRight.setSide(Side.RIGHT);

		xAxisLeft.setVisible(false);
		// Keeps axes spanning only the data instead of stretching to 0.
		xAxisRight.setForceZeroInRange(false);
		xAxisLeft.setForceZeroInRange(false);
		this.leftChart = leftChart;
		this.rightChart = rightChart;

		leftChart.getNode().setAnimated(false);
		rightChart.getNode().setAnimated(false);

		// bind the xaxes
		xAxisLeft.autoRangingProperty().bindBidirectional(xAxisRight.autoRangingProperty());

		xAxisLeft.lowerBoundProperty().bindBidirectional(xAxisRight.lowerBoundProperty());
		xAxisLeft.upperBoundProperty().bindBidirectional(xAxisRight.upperBoundProperty());
		xAxisLeft.tickUnitProperty().bindBidirectional(xAxisRight.tickUnitProperty());

		xAxisLeft.tickUnitProperty().bindBidirectional(xAxisRight.tickUnitProperty());
		xAxisLeft.tickLengthProperty().bindBidirectional(xAxisRight.tickLengthProperty());

		// Requires both charts to already have a legend node, or the listeners below throw.
		Pane leftLegend = (Pane) leftChart.getNode().lookup(".chart-legend");
		Pane rightLegend = (Pane) rightChart.getNode().lookup(".chart-legend");

		// Any change to an axis, a legend width or a padding re-aligns the plot areas.
		yAxisLeft.widthProperty().addListener((ChangeListener<Number>) (obs, ov, nv) -> setChartPadding(yAxisLeft, leftLegend, yAxisRight, rightLegend) );
		leftLegend.widthProperty().addListener((ChangeListener<Number>) (obs, ov, nv) -> setChartPadding(yAxisLeft, leftLegend, yAxisRight, rightLegend) );
		yAxisRight.widthProperty().addListener((ChangeListener<Number>) (obs, ov, nv) -> setChartPadding(yAxisLeft, leftLegend, yAxisRight, rightLegend) );
		rightLegend.widthProperty().addListener((ChangeListener<Number>) (obs, ov, nv) -> setChartPadding(yAxisLeft, leftLegend, yAxisRight, rightLegend) );
		rightChart.getNode().paddingProperty().addListener((ChangeListener<Insets>) (obs, ov, nv) -> setChartPadding(yAxisLeft, leftLegend, yAxisRight, rightLegend));
		leftChart.getNode().paddingProperty().addListener((ChangeListener<Insets>) (obs, ov, nv) -> setChartPadding(yAxisLeft, leftLegend, yAxisRight, rightLegend));

		leftChart.getNode().getStyleClass().add("leftChart");
		rightChart.getNode().getStyleClass().add("rightChart");
		leftChart.getNode().setPickOnBounds(false);
		rightChart.getNode().setPickOnBounds(false);
		// The left chart is added last, so it is drawn on top and receives clicks first.
		StackPane stackPane = new StackPane(rightChart.getNode(), leftChart.getNode());
		stackPane.getStyleClass().add("chartsRoot");

		header.getStyleClass().add("header");
		// An empty title removes the header from layout.
		header.managedProperty().bind(title.textProperty().isNotEmpty());
		VBox.setVgrow(stackPane, Priority.ALWAYS);
		getChildren().addAll(header,stackPane);
	}


	public ChartAndStylableSeries getLeftChart() {
		return leftChart;
	}

	public ChartAndStylableSeries getRightChart() {
		return rightChart;
	}

	/**
	 * Pads each chart by the other chart's y-axis and legend width plus 5, so both plot areas
	 * cover the same horizontal span. A left axis of 40 and a legend of 30 give the right chart a
	 * left inset of 75. Setting padding triggers the padding listeners, so the flag stops the
	 * recursion.
	 */
	private void setChartPadding(NumberAxis yAxisLeft, Pane leftLegend, NumberAxis yAxisRight, Pane rightLegend) {
		if(!changing) {
			changing=true;
			Insets insetsRight = new Insets(0, 5, 5, yAxisLeft.getWidth()+leftLegend.getWidth()+5);
			rightChart.getNode().setPadding(insetsRight);
			Insets insetsLeft = new Insets(0, 5+yAxisRight.getWidth()+rightLegend.getWidth(), 5, 5);
			leftChart.getNode().setPadding(insetsLeft);
			changing=false;
		}
	}

	/**
	 * Sets a new serie for the left chart
	 * @param serie The new serie to be set
	 */
	public void setLeftSerie(XYChart.Series<Number, Number> serie) {

		// Each chart holds only one series; a new one replaces the old.
		leftChart.getData().clear();
		leftChart.getData().add(serie);

	}

	/**
	 * Sets a new serie for the right chart
	 * @param serie The new serie to be set
	 */
	public void setRightSerie(XYChart.Series<Number, Number> serie) {

		rightChart.getData().clear();
		rightChart.getData().add(serie);

	}

	/**
	 * Removes all data from the two charts
	 */
	public void clearSeries() {

		rightChart.getData().clear();
		leftChart.getData().clear();

	}

	/**
	 * Enables or disables the animation of both charts
	 * @param b true to animate the charts
	 */
	public void setAnimated(boolean b) {
		rightChart.getNode().setAnimated(b);
		leftChart.getNode().setAnimated(b);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}
	public StringProperty titleProperty() {
		return title.textProperty();
	}

	public void addTitleGraphic(Node graphic) {
		header.getChildren().add(graphic);
	}

	public Group getContentPane() {
		// The plot content of the upper chart, which has the chart-local coordinates for adding
		// overlay nodes.
		return (Group) leftChart.getNode().lookup(".plot-content");
	}

	public NumberAxis getXAxis() {
		return xAxisLeft;
	}
	public NumberAxis getRightYAxis() {
		return yAxisRight;
	}
	public NumberAxis getLeftYAxis() {
			return yAxisLeft;
		}


	public void clear() {

		clearSeries();
		// Later calls that use the charts or these axes will throw after this.
		xAxisLeft=null;
		yAxisLeft=null;
		leftChart=null;
		rightChart=null;
	}
}
