/*
 * Zooms the x axis around the pointer on scroll. Scrolling up divides the visible range by 1.5 and
 * scrolling down multiplies it, within 3 and max minus min. The window is then shifted back inside
 * min and max, and auto-ranging is restored when it covers exactly those limits.
 */
package view.configuration.mda.acquisitionVisualization;

import com.galrolia.utils.number.parser.clamp.NumberClamp;

import javafx.event.EventHandler;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.input.ScrollEvent;

public class ChartZoomEvent implements EventHandler<ScrollEvent> {

	private static final double ZOOM_FACTOR = 1.5;
	LineChart<Number, Number> chart;
	double min;
	double max;

	public ChartZoomEvent(LineChart<Number, Number> chart, double min, double max) {
		this.chart = chart;
		setMinMax(min, max);
	}

	public void setMinMax(double min, double max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public void handle(ScrollEvent event) {
		NumberAxis xAxis = (NumberAxis) chart.getXAxis();
		double range = xAxis.getUpperBound() - xAxis.getLowerBound();
		// This offset assumes the y axis sits directly left of the plot area.
		double pixelPosition = event.getX() - chart.getYAxis().getWidth();
		double dataValue = xAxis.getValueForDisplay(pixelPosition).doubleValue();
		double prop = pixelPosition / xAxis.getWidth();
		if (event.getDeltaY() > 0) {
			range /= ZOOM_FACTOR;
		} else {
			range *= ZOOM_FACTOR;
		}

		range = NumberClamp.clamp(range, 3, max - min);

		// keep the data value under the mouse at the same relative position
		double xMin = dataValue - range * prop;
		double xMax = dataValue + range * (1 - prop);

		if (xMin < min) {
			xMin = min;
			xMax = min + range;
		}
		if (xMax > max) {
			xMax = max;
			xMin = xMax - range;
		}
		if (xMin == min && xMax == max) {
			xAxis.setAutoRanging(true);
		} else {
			xAxis.setAutoRanging(false);
			xAxis.setLowerBound(xMin);
			xAxis.setUpperBound(xMax);
		}
		// Consumed so the scroll does not reach parent nodes.
		event.consume();
	}

}
