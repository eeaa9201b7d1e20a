/*
 * Keeps a NumberAxis tick unit in step with its visible range while auto-ranging is off,
 * recomputing on every bound change until clear removes the listeners.
 */
package basicElement.fxElement.chart;

import javafx.beans.value.ChangeListener;
import javafx.scene.chart.NumberAxis;

public class MyAxisUnitChooser {

	private ChangeListener<? super Number> listener;
	private NumberAxis axis;

	public MyAxisUnitChooser(NumberAxis axis) {
		this.axis = axis;
		listener = (obs, oldValue, newValue) -> resize(axis);
		axis.upperBoundProperty().addListener(listener);
		axis.lowerBoundProperty().addListener(listener);
	}

	public void clear() {
		axis.upperBoundProperty().removeListener(listener);
		axis.lowerBoundProperty().removeListener(listener);
		axis = null;
	}

	public static void resize(NumberAxis axis) {
		if (!axis.isAutoRanging()) {
			double diff = axis.getUpperBound() - axis.getLowerBound();
			int log10 = (int) Math.log10(diff);
			double d = diff / Math.pow(10, log10);
			if (d > 5) {
				d = 10;
			} else if (d > 2) {
				d = 5;
			} else {
				d = 2;
			}
			// Example: range 340 gives log10 2 and d 3.4, rounded up to 5, so the tick is 5 * 10 /
			// 2 = 25; results below 1 become 1.
			int max = Math.max(1, (int) ((d * Math.pow(10, log10 - 1)) / 2));
			axis.setTickUnit(max);
		}
	}

}
