/*
 * Stage-position navigation: each position becomes a chart point placed by the two coordinates
 * named in the summary's axis settings. A position is selected when it lies within a region's x
 * and y ranges, edges included. Both axes are hidden and not forced to include zero, so the points
 * spread over the plot instead of being squeezed toward the origin. Both directions of the chart
 * are resizable.
 */
package controller.postAcquisition.mda.dimensionNavigation;

import basicElement.displaySettings.AxisEditorParams;
import basicElement.fxElement.chart.RoiChart;
import basicElement.mda.imageFilter.ListFilter;
import basicElement.mda.imageFilter.SpecificPositionFilter;
import basicElement.mda.summary.MdaSummary;
import basicElement.mda.summary.xyDimension.PositionObj;

import javafx.scene.chart.XYChart;

public class PositionNavDim extends ChartListNavDim {

	public PositionNavDim(MdaSummary summary) {
		super(summary, true, true);
		
		chart.getXAxis().setVisible(false);
		chart.getXAxis().setTickLabelsVisible(false);
		chart.getXAxis().setForceZeroInRange(false);
		chart.getXAxis().setMinorTickVisible(false);
		chart.getXAxis().setTickMarkVisible(false);
		
		chart.getYAxis().setVisible(false);
		chart.getYAxis().setTickLabelsVisible(false);
		chart.getYAxis().setForceZeroInRange(false);
		chart.getYAxis().setMinorTickVisible(false);
		chart.getYAxis().setTickMarkVisible(false);
	}

	@Override
	ListFilter createListFilter() {
		return new SpecificPositionFilter();
	}

	@Override
	boolean isDataValid(XYChart.Data<Number, Number> data, RoiChart roi) {
		return (roi.getXMin() <= data.getXValue().doubleValue() && data.getXValue().doubleValue() <= roi.getXMax()) && (roi.getYMin() <= data.getYValue().doubleValue() && data.getYValue().doubleValue() <= roi.getYMax());
	}

	@Override
	XYChart.Series<Number, Number> getSeries(MdaSummary summary) {
		XYChart.Series<Number, Number> series = new XYChart.Series<>();
		for (PositionObj pos : summary.getPositions().getPositions()) {
			AxisEditorParams axis = summary.getAxis();
			// Points follow the position list order, so a point's series index is the index that
			// reaches the filter.
			series.getData().add(new XYChart.Data<>(pos.getNumberValue(axis.getxAxis()), pos.getNumberValue(axis.getyAxis())));
		}
		return series;
	}

	@Override
	void updateText() {
		int size = listFilter.getSize();
		// The plural is added only above one: 1 gives "1 position selected" and 3 gives "3
		// positions selected".
		text.setText(size + " position" + (size > 1 ? "s" : "") + " selected");
	}

	@Override
	String getTitle() {
		return "Select Position to Show";
	}
	
	
	
}
