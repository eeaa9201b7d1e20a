/*
 * A chart plugin that tracks the mouse with a vertical line snapped to the nearest data x value,
 * and turns a primary click into an image selection. Entering the plot pane adds the line to the
 * chart foreground, each move recomputes its data position, and leaving removes it and resets
 * mouseX to NaN. A click converts its pixel x to an axis value and looks up the data at that
 * value. It gives the first image found to the image displayer, then runs the registered click
 * callbacks. Changes of the chart's auto-notification property also reposition the line.
 */
package basicElement.fxElement.chart.chartfxlib;

import basicElement.mda.postAcquisition.MdaImage;

import com.galrolia.utils.consumer.RunnableList;

import controller.postAcquisition.ImageDisplayerBaseCtrl;

import de.gsi.chart.Chart;
import de.gsi.chart.axes.Axis;
import de.gsi.chart.plugins.ChartPlugin;
import de.gsi.chart.ui.HiddenSidesPane;

import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.scene.Node;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Pane;
import javafx.scene.shape.Line;

public class ImageChartSelector extends ChartPlugin {

	final Line yLine = new Line();
	/**
	 * NaN marks the mouse as outside the plot, and doMouseMoveEvent does nothing while it holds.
	 */
	private double mouseX = Double.NaN;
	private RunnableList clickEvents = new RunnableList();
	/**
	 * Kept in data units, not pixels, so updateLinePosition can re-project it after a zoom or
	 * resize.
	 */
	private double curXData;
	private ImageDisplayerBaseCtrl imageDisplayer;

	public ImageChartSelector() {
		// With no displayer, clicks are ignored until setImageDisplayer supplies one.
		this(null);
	}

	public ImageChartSelector(ImageDisplayerBaseCtrl imageDisplayer) {
		this.imageDisplayer=imageDisplayer;
		yLine.getStyleClass().add("selectImageLine");
		yLine.setStrokeWidth(1);
		// Mouse-transparent so the line never catches the clicks and moves meant for the chart
		// beneath it.
		yLine.setMouseTransparent(true);

		registerInputEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
			if (event.getButton()!=MouseButton.PRIMARY || this.imageDisplayer==null || !(event.getSource() instanceof HiddenSidesPane)) {
				return;
			}
			final Chart chart = getChart();
			Object src = event.getSource();
			boolean subPane = chart == src;
			// walk up the parents to check that the click happened inside this chart
			while(!subPane && src!=null) {
				subPane = chart == src;
				if(src instanceof Node) {
					src = ((Node)src).getParent();
				} else {
					src = null;
				}
			}
			if(!subPane) {
				return;
			}

			// Pixel x within the pane becomes an x-axis value, which is the key for the data
			// lookup.
			final double displayPosition = this.getXAxis().getValueForDisplay(event.getX());
			final List<DataAndImage> datas = ChartUtils.getDataByXValue(chart, displayPosition, ChartUtils.POINT_IMAGE_CREATOR);
			MdaImage selectedImage = null;
			// The first non-null image wins; if there is none, the displayer keeps its image and
			// no callback runs.
			for(final DataAndImage data : datas) {
				if(data!=null && data.getImage()!=null) {
					selectedImage = data.getImage();
					break;
				}
			}

			if(selectedImage!=null) {
				this.imageDisplayer.setImage(selectedImage);
				clickEvents.run();
			}
		});

		// Held in a variable so the same listener instance can later be removed from the previous
		// chart.
		ChangeListener<? super Boolean> autoNotifListener = (obs1, ov1, nv1) -> updateLinePosition();

		// update and install mouse observables
		this.chartProperty().addListener((obs, oldValue, newValue) -> {
			Chart ov = oldValue;
			Chart nv = newValue;
			if (ov != null) {
				ov.autoNotificationProperty().removeListener(autoNotifListener);
			}
			if (nv != null) {
				nv.autoNotificationProperty().addListener(autoNotifListener);
			}
		});

		registerInputEventHandler(MouseEvent.MOUSE_MOVED, event -> {
			if(event.getSource() instanceof HiddenSidesPane) {
				mouseX = event.getX();
				doMouseMoveEvent();
			} else {
				// Moves reported by any source other than the plot pane hide the line as if the
				// mouse had left.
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
			if(event.getSource() instanceof HiddenSidesPane) {
				doMouseExitedEvent();
			}
		});
	}

	public void setImageDisplayer(ImageDisplayerBaseCtrl imageDisplayer) {
		this.imageDisplayer=imageDisplayer;
	}

	private void doMouseExitedEvent() {
		final Pane lineContainer = getLineContainer();
		if (lineContainer != null) {
			lineContainer.getChildren().remove(yLine);
		}
		mouseX = Double.NaN;
	}

	private void doMouseEnteredEvent() {
		final Pane lineContainer = getLineContainer();
		// The contains check keeps the line from being added twice, which JavaFX would reject as a
		// duplicate child.
		if (lineContainer != null && !lineContainer.getChildren().contains(yLine)) {
			lineContainer.getChildren().add(yLine);
		}
	}

	private Pane getLineContainer() {
		final Chart chart = getChart();
		return chart == null ? null : chart.getCanvasForeground();
	}

	private void doMouseMoveEvent() {
		if (!Double.isNaN(mouseX)) {
			try {
				// compute real value / cursor position
				final double realX = getXAxis().getValueForDisplay(mouseX);

				// Snaps the cursor value to the closest x present in the chart data, so the line
				// sits on a sample rather than under the mouse.
				curXData = ChartUtils.getClosestX(getChart(), realX);
				updateLinePosition();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void layoutChildren() {
		super.layoutChildren();
		// Re-running with the last mouseX keeps the line on its sample after the chart is laid out
		// again.
		doMouseMoveEvent();
	}

	public void updateLinePosition() {
		final Pane lineContainer = getLineContainer();
		if (lineContainer != null && lineContainer.getChildren().contains(yLine)) {
			// For example, a curXData of 2.5 on an axis mapping 0..10 to 0..400 px puts both ends
			// at x = 100.
			yLine.setStartX(this.getXAxis().getDisplayPosition(curXData));
			yLine.setEndX(this.getXAxis().getDisplayPosition(curXData));
			yLine.setStartY(0);
			yLine.setEndY(lineContainer.getHeight());
		}

	}

	private Axis getXAxis() {
		// Takes the chart's first axis as the x axis.
		return getChart().getAxes().get(0);
	}

	public void addClickEvent(Runnable r) {
		clickEvents.add(r);
	}

	/**
	 * Removes only the click callbacks; the displayer and the line stay as they are.
	 */
	public void clear() {
		clickEvents.clear();
	}
}
