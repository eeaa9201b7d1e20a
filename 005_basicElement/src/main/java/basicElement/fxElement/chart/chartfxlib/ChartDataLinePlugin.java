/*
 * A chart-fx plugin that draws a vertical line on the chart's foreground canvas, snapped to the
 * nearest data x value rather than to the raw mouse position. Mouse events from the
 * HiddenSidesPane add the line, record the mouse x in pixels and reposition it; events from other
 * sources, or leaving the pane, remove it. Layout passes and changes of the chart's
 * autoNotification property recompute the position. curXData keeps the snapped value in data
 * units, and mouseX keeps the pixel position, which is NaN while the mouse is outside.
 */
package basicElement.fxElement.chart.chartfxlib;

import de.gsi.chart.Chart;
import de.gsi.chart.axes.Axis;
import de.gsi.chart.plugins.ChartPlugin;
import de.gsi.chart.ui.HiddenSidesPane;

import javafx.beans.value.ChangeListener;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Line;

@SuppressWarnings("rawtypes")
public class ChartDataLinePlugin extends ChartPlugin {
	
	/**
	 * Mouse-transparent so the line never takes the events that position it.
	 */
	final Line yLine = new Line();
	
	private double mouseX = Double.NaN;
	private double curXData;
	
	/**
	 * plugin for chart-fx to add a line showing on mouse only at corresponding data location
	 */
	public ChartDataLinePlugin() {
		yLine.getStyleClass().add("selectImageLine");
		yLine.setStrokeWidth(1);
		yLine.setMouseTransparent(true);
		
		ChangeListener<? super Boolean> autoNotifListener = (obs, ov, nv) -> { doMouseEnteredEvent(); updateLinePosition(); };
		
		// Moves the autoNotification listener to the new chart so only the chart the plugin sits
		// on drives the line.
		chartProperty().addListener((obs, oldChart, newChart) -> {
			if(oldChart != null) oldChart.autoNotificationProperty().removeListener(autoNotifListener);
			if(newChart != null) newChart.autoNotificationProperty().addListener(autoNotifListener);
		});
		
		registerInputEventHandler(MouseEvent.MOUSE_MOVED, event -> {
			if(event.getSource() instanceof HiddenSidesPane) {
				mouseX = event.getX();
				doMouseMoveEvent();
			} else {
				doMouseExitedEvent();
			}
		});
		registerInputEventHandler(MouseEvent.MOUSE_ENTERED, event -> {
			if(event.getSource() instanceof HiddenSidesPane) {
				doMouseEnteredEvent();
			} else {
				doMouseExitedEvent();
			}
		});
		registerInputEventHandler(MouseEvent.MOUSE_EXITED, event -> {
			if(event.getSource() instanceof HiddenSidesPane)
				doMouseExitedEvent();
		});
	}
	
	private void doMouseExitedEvent() {
		Pane lineContainer = getLineContainer();
		if(lineContainer != null)
			lineContainer.getChildren().remove(yLine);
		mouseX = Double.NaN;
	}
	
	private void doMouseEnteredEvent() {
		Pane lineContainer = getLineContainer();
		if(lineContainer != null && !lineContainer.getChildren().contains(yLine)) 
			lineContainer.getChildren().add(yLine);
	}
	
	private Pane getLineContainer() {
		Chart chart = getChart();
		return chart == null ? null : chart.getCanvasForeground();
	}
	
	//Called when mouse is moved on the hidden side pane (chart+axis)
	private void doMouseMoveEvent() {
		if(!Double.isNaN(mouseX)) {
			try {
				double realX = getXAxis().getValueForDisplay(mouseX);
				// Turns the pixel into an axis value, then replaces it with the nearest x found
				// among the chart's datasets.
				curXData = ChartUtils.getClosestX(getChart(), realX);
				updateLinePosition();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void layoutChildren() {
		super.layoutChildren();
		
		// Runs on each layout so that after a pan or zoom the line snaps again to the point under
		// the unmoved mouse.
		doMouseMoveEvent();
	}

	/**
	 * Update X line position when chart position changes
	 */
	public void updateLinePosition() {
		Pane container = getLineContainer();
		if(container != null && container.getChildren().contains(yLine)) {
			// Converts the stored data x back to pixels with the current axis scale, so the line
			// stays on the same data point when the scale changes.
			double xPosition = getXAxis().getDisplayPosition(curXData);
			yLine.setStartX(xPosition);
			yLine.setEndX(xPosition);
			yLine.setStartY(0);
			yLine.setEndY(container.getHeight());
		}
	}

	private Axis getXAxis() {
		// Takes the chart's first axis as the x axis.
		return getChart().getAxes().get(0);
	}
	
	
}
