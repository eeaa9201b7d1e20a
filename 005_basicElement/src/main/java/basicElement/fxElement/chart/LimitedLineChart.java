/*
 * A line chart that thins out its plotted points during layout. A point is drawn only if it lies
 * within the x range (widened by one unit) and its display x is more than minDist pixels from the
 * last point drawn. One point just outside each edge is kept so the line reaches the border.
 * dataHidden tells whether the last layout skipped any point for being too close. FRAP timestamp
 * intervals are drawn as full-height rectangles behind the series. Series and item changes are
 * passed to an optional preview, and the overrides here do not call LineChart's own handlers.
 */
package basicElement.fxElement.chart;

import basicElement.mda.summary.FrapTimestamp;

import controller.postAcquisition.ChartAndStylableSeries;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.collections.ListChangeListener;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.Rectangle;

public class LimitedLineChart extends LineChart<Number, Number> implements ChartAndStylableSeries {
	/**
	 * Measured in pixels along the x axis.
	 */
	private static final double DEFAULT_MIN_DIST = 5;

	private double minDist;

	protected XYChartPreview preview;
	final ReadOnlyBooleanWrapper dataHidden = new ReadOnlyBooleanWrapper(false);

	/**
	 * Each timestamp has one rectangle; an equal key replaces the earlier one.
	 */
	private Map<FrapTimestamp, Rectangle> timestamps = new HashMap<>();

	private Map<Series<Number, Number>, List<String>> seriesStyleMap;

	public LimitedLineChart(NumberAxis xAxis, NumberAxis yAxis) {
		this(xAxis, yAxis, DEFAULT_MIN_DIST);
	}

	public LimitedLineChart(NumberAxis xAxis, NumberAxis yAxis, double minDist) {
		super(xAxis, yAxis);
		this.minDist = minDist;
	}

	/**
	 * display the lineChart
	 */
	@Override
	protected void layoutPlotChildren() {
		boolean newDataHidden = false;
		// Plot children are rebuilt from scratch, so any node other code added to them is dropped
		// on every layout.
		getPlotChildren().clear();
		List<Node> nodeToAdd = new LinkedList<>();
		// Rectangle height is taken from the plot background, so that lookup must find a node.
		Bounds boundsInLocal = lookup(".chart-plot-background").getBoundsInLocal();

		for (Map.Entry<FrapTimestamp, Rectangle> entry : timestamps.entrySet()) {
			FrapTimestamp timeStamp = entry.getKey();
			Rectangle rect = entry.getValue();
			double start = getXAxis().getDisplayPosition(timeStamp.getStart());
			double end = getXAxis().getDisplayPosition(timeStamp.getEnd());
			// min and abs keep the width positive even when end comes before start.
			rect.setX(Math.min(start, end));
			rect.setWidth(Math.abs(end - start));
			rect.setY(0);
			rect.setHeight(boundsInLocal.getHeight());
			nodeToAdd.add(rect);
		}

		for (Series<Number, Number> series : getData()) {
			// Only Path series nodes are drawn; seriesAdded sets a Path when the series has none.
			if (series.getNode() instanceof Path) {
				double previousX = Double.NaN;
				Path seriesLine = (Path) series.getNode();
				seriesLine.getElements().clear();
				nodeToAdd.add(seriesLine);
				boolean lastNodeVisible = false;
				double lastX = 0;
				double lastY = 0;
				Data<Number, Number> lastItem = null;
				for (Data<Number, Number> item : series.getData()) {
					double x = getXAxis().getDisplayPosition(item.getXValue());
					double y = getYAxis().getDisplayPosition(item.getYValue());
					// The distance is measured from the last drawn point, because previousX moves
					// only on a draw; with minDist 5 and a point drawn at 100 px, 103 is skipped
					// and 106 is drawn.
					boolean dataFarEnough = Double.isNaN(previousX) || Math.abs(previousX - x) > minDist;
					if (!dataFarEnough) {
						newDataHidden = true;
					}
					// One data unit of slack on each side lets points just past the bounds still
					// count as in range.
					boolean isInRange = item.getXValue().doubleValue() <= getXAxis().getUpperBound() + 1
							&& item.getXValue().doubleValue() >= getXAxis().getLowerBound() - 1;
					// On entering the range after an invisible point, that previous point is drawn
					// first, so the line comes in from the edge.
					if (isInRange && dataFarEnough && !lastNodeVisible && lastItem != null) {
						addItem(nodeToAdd, seriesLine, lastItem, lastX, lastY);
					}
					// The point right after the last visible one is still drawn, so the line runs
					// out to the edge.
					if ((isInRange || lastNodeVisible) && dataFarEnough) {
						previousX = x;
						addItem(nodeToAdd, seriesLine, item, x, y);
					}
					// These track every item, drawn or not, so the next iteration can draw the one
					// before it.
					lastX = x;
					lastY = y;
					lastItem = item;
					lastNodeVisible = isInRange && dataFarEnough;
				}
			}
		}
		// Set before the children are replaced, so it holds even if setAll fails below.
		dataHidden.set(newDataHidden);
		try {
			getPlotChildren().setAll(nodeToAdd);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first point of a series starts the path with MoveTo and each later one extends it with
	 * LineTo; a symbol node is centred on the point at its preferred size.
	 */
	private static void addItem(List<Node> nodeToAdd, Path seriesLine, Data<Number, Number> item, double x, double y) {
		if (seriesLine.getElements().isEmpty()) {
			seriesLine.getElements().add(new MoveTo(x, y));
		} else {
			seriesLine.getElements().add(new LineTo(x, y));
		}
		Node node = item.getNode();
		if (node != null) {
			double width = node.prefWidth(-1);
			double height = node.prefHeight(-1);
			node.resizeRelocate(x - (width / 2), y - (height / 2), width, height);
			nodeToAdd.add(node);
		}
	}

	/**
	 * Built on first request with the current timestamps; later ones are forwarded by
	 * addTimestamp.
	 */
	public XYChartPreview getPreview() {
		if (preview == null) {
			preview = new XYChartPreview(this);
			preview.setFrapTimestamp(timestamps.keySet());
		}
		return preview;
	}

	public void setMinDist(double newMinDist) {
		// Layout runs again only when the value actually changes.
		boolean refresh = this.minDist != newMinDist;
		this.minDist = newMinDist;
		if (refresh) {
			layoutPlotChildren();
		}
	}

	/**
	 * Both constructors take NumberAxis, so the cast matches the axis given to super.
	 */
	@Override
	public NumberAxis getXAxis() {
		return (NumberAxis) super.getXAxis();
	}

	@Override
	public NumberAxis getYAxis() {
		return (NumberAxis) super.getYAxis();
	}

	public ReadOnlyBooleanProperty hiddenDataProperty() {
		return dataHidden.getReadOnlyProperty();
	}

	@Override
	protected void dataItemAdded(Series<Number, Number> series, int itemIndex, Data<Number, Number> item) {
		if (preview != null) {
			preview.dataItemAdded(series, itemIndex, item);
		}
	}

	@Override
	protected void dataItemChanged(Data<Number, Number> item) {
		if (preview != null) {
			preview.update();
		}
	}

	@Override
	protected void dataItemRemoved(Data<Number, Number> item, Series<Number, Number> series) {
		removeDataItemFromDisplay(series, item);
		if (preview != null) {
			preview.dataItemRemoved(item, series);
		}
	}

	@Override
	protected void seriesAdded(Series<Number, Number> series, int seriesIndex) {
		if (!(series.getNode() instanceof Path)) {
			series.setNode(new Path());
		}
		if (preview != null) {
			preview.seriesAdded(series, seriesIndex);
		}
	}

	@Override
	protected void seriesChanged(ListChangeListener.Change<? extends Series> c) {
		// Series style classes are renumbered by position; for example, after the first of three
		// series is removed, the former series2 node becomes series1.
		for (int i = 0; i < getData().size(); i++) {
			@SuppressWarnings("unchecked")
			Series<Number, Number> series = getData().get(i);
			Node seriesNode = series.getNode();
			if (seriesNode != null) {
				seriesNode.getStyleClass().removeIf(s -> s.startsWith("series"));
				seriesNode.getStyleClass().add("series" + i);
			}
		}
		if (preview != null) {
			preview.update();
		}
	}

	@Override
	protected void seriesRemoved(Series<Number, Number> series) {
		removeSeriesFromDisplay(series);
		if (preview != null) {
			preview.seriesRemoved(series);
		}
	}

	/**
	 * Each timestamp gets a new styled rectangle and triggers an immediate layout.
	 */
	public void addTimestamp(FrapTimestamp timestamp) {
		Rectangle rect = new Rectangle();
		rect.getStyleClass().add("timestamp");
		timestamps.put(timestamp, rect);
		if (preview != null) {
			preview.addFrapTimestamp(timestamp);
		}
		layoutPlotChildren();
	}

	@Override
	public XYChart<Number, Number> getNode() {
		return this;
	}

	@Override
	public void setSeriesStyle(Map<Series<Number, Number>, List<String>> map) {
		this.seriesStyleMap = map;
		updateSeriesStyle();
	}

	@Override
	public Map<Series<Number, Number>, List<String>> getSeriesStyle() {
		return seriesStyleMap;
	}

	@Override
	public String getConstantStyleClass() {
		return "chart-series-line";
	}
}
