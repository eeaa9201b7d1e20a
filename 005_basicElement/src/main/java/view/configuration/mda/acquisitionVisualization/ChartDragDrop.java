/*
 * Pans the chart's x axis while the primary button is dragged. A press records the pointer x, each
 * drag turns the pixel movement since the last event into an axis offset and shifts both bounds,
 * and a release clears the record.
 */
package view.configuration.mda.acquisitionVisualization;

import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class ChartDragDrop {
	double min;
	double max;

	/**
	 * NaN means no drag is in progress, so drags without a recorded press move nothing.
	 */
	double lastMouseX = Double.NaN;
	
	public ChartDragDrop(XYChart<Number, Number> chart, double min, double max) {
		chart.setOnMousePressed((MouseEvent e) -> {
			if (MouseButton.PRIMARY == e.getButton()) {
				lastMouseX = e.getX();
			}
		});
		chart.setOnMouseDragged((MouseEvent e) -> {
			if (MouseButton.PRIMARY == e.getButton()) {
				if (Double.isFinite(lastMouseX)) {
					double offset = lastMouseX - e.getX();
					if (offset != 0) {
						NumberAxis xAxis = (NumberAxis) chart.getXAxis();
						// The pixel offset is converted to axis units by taking the difference of
						// two display-to-value conversions.
						double valueOffset = xAxis.getValueForDisplay(offset).doubleValue()
								- xAxis.getValueForDisplay(0).doubleValue();
						// The offset is clamped so the lower bound stays at least min and the
						// upper bound at most max. For example, with lower bound 2, min 0 and
						// offset -5, the bounds move by only -2.
						valueOffset = Math.max(valueOffset, this.min - xAxis.getLowerBound());
						valueOffset = Math.min(valueOffset, this.max - xAxis.getUpperBound());
						xAxis.setLowerBound(xAxis.getLowerBound() + valueOffset);
						xAxis.setUpperBound(xAxis.getUpperBound() + valueOffset);
					}
				}
				lastMouseX = e.getX();
			}
		});
		chart.setOnMouseReleased((MouseEvent e) ->{
			if (MouseButton.PRIMARY == e.getButton()) {
				lastMouseX = Double.NaN;;
			}
		});
		setMinMax(min, max);
	}

	public void setMinMax(double min, double max) {
		this.min = min;
		this.max = max;
	}

}
