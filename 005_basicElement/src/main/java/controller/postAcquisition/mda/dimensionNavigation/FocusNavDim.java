/*
 * Z navigation: each focus image becomes a chart point stacked at x = 0 at its height, and a point
 * is selected when it lies inside a region's y extent. The x axis is hidden and fixed to -1..1, so
 * the single column stays centred and only y can be resized.
 */
package controller.postAcquisition.mda.dimensionNavigation;

import basicElement.fxElement.chart.RoiChart;
import basicElement.mda.imageFilter.ListFilter;
import basicElement.mda.imageFilter.SpecificFocusFilter;
import basicElement.mda.summary.MdaSummary;

import javafx.scene.chart.XYChart;

public class FocusNavDim extends ChartListNavDim {
	
	public FocusNavDim(MdaSummary summary) {
		super(summary, false, true);

		chart.getXAxis().setAutoRanging(false);
		chart.getXAxis().setVisible(false);
		chart.getXAxis().setTickLabelsVisible(false);
		chart.getXAxis().setLowerBound(-1);
		chart.getXAxis().setUpperBound(1);
	}

	@Override
	boolean isDataValid(XYChart.Data<Number, Number> data, RoiChart roi) {
		// Both bounds are inclusive, so a point lying exactly on a region edge is selected.
		return roi.getYMin() <= data.getYValue().doubleValue() && data.getYValue().doubleValue() <= roi.getYMax();
	}

	@Override
	XYChart.Series<Number, Number> getSeries(MdaSummary summary) {
		XYChart.Series<Number, Number> series = new XYChart.Series<>();
		// Heights start at the focus minimum and rise by getStepNm per image. For example, min 100
		// and step 50 with three images give 100, 150, 200.
		double z = summary.getFocus().getMin();
		for (int i = 0; i < summary.getFocus().getImageNumber(); i++) {
			series.getData().add(new XYChart.Data<>(0, z));
			z += summary.getFocus().getStepNm();
		}
		return series;
	}

	@Override
	ListFilter createListFilter() {
		return new SpecificFocusFilter();
	}

	@Override
	void updateText() {
		text.setText(listFilter.getSize() + " Z selected");
	}

	@Override
	String getTitle() {
		return "Select Z to Show";
	}
	
}
