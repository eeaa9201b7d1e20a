/*
 * Tracks the mouse over an XY chart. It finds the data points whose x value is nearest the cursor
 * and draws a vertical marker line at that x. It can also show a popup that describes those
 * points. A left click sends the image of the first matched point to the image displayer and then
 * runs the registered click callbacks. The image comes from the point's extra value, either
 * directly or through an ImageGetter. mouseX is NaN while the cursor is off the chart content, and
 * the axis bound listeners check it before re-placing the line.
 */
package basicElement.fxElement.chart;

import basicElement.mda.postAcquisition.MdaImage;

import com.galrolia.utils.consumer.RunnableList;

import controller.postAcquisition.ImageDisplayerBaseCtrl;

import java.util.ArrayList;
import java.util.List;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.geometry.Point2D;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.chart.ValueAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.paint.Color;
import javafx.scene.shape.Line;
import javafx.stage.Popup;

import utils.BackgroundExecutor;

public class ImageChartSelector {

	/**
	 * Marker line; its x comes from curXData and it spans the y axis from value 0 to the upper
	 * bound.
	 */
	final Line yLine = new Line();

	/**
	 * Display position along the x axis, or NaN when the cursor is outside, which disables the
	 * axis listeners and the nearest-point search.
	 */
	private double mouseX = Double.NaN;
	private ChartDataDisplayer dataDisplayer;
	private Popup popup;
	Group plotContentPane;
	XYChart<Number, Number> chart;
	ValueAxis<Number> xAxis, yAxis;

	RunnableList clickEvents = new RunnableList();

	/**
	 * X data value of the nearest point found by the last move; stays 0 until the first search.
	 */
	private double curXData;

	/**
	 * Points tied for the nearest x, rebuilt on every move; null before the first move, so an
	 * earlier click does nothing.
	 */
	private List<XYChart.Data<Number, Number>> datas;
	private ImageDisplayerBaseCtrl imageDisplayer;
	private double mouseY;

	public ImageChartSelector(ImageDisplayerBaseCtrl imageDisplayer, XYChart<Number, Number> chart, ValueAxis<Number> xAxis, ValueAxis<Number> yAxis) {
		this.imageDisplayer = imageDisplayer;
		this.chart = chart;
		this.xAxis = xAxis;
		this.yAxis = yAxis;

		// Both lookups need the chart skin to exist already; if not, no handlers can be attached.
		plotContentPane = (Group) chart.lookup(".plot-content");
		Node chartContentPane = chart.lookup(".chart-content");

		yLine.getStyleClass().add("selectImageLine");
		yLine.setFill(Color.GRAY);
		yLine.setStrokeWidth(1);
		// Mouse transparency keeps the line from receiving the clicks and moves meant for the
		// chart content.
		yLine.setMouseTransparent(true);

		chartContentPane.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
			if (MouseButton.PRIMARY == event.getButton()) {
				// Only the first tied point's image is shown, even when several series share that
				// x.
				if (datas != null && !datas.isEmpty()) {
					Object extra = datas.get(0).getExtraValue();
					MdaImage image = null;
					if (extra instanceof MdaImage) {
						image = (MdaImage) extra;
					} else if (extra instanceof ImageGetter) {
						image = ((ImageGetter) extra).getImage();
					}
					if (image != null) {
						this.imageDisplayer.setImage(image);
					}
					// Callbacks run for any non-empty match, even when no image could be taken
					// from it.
					clickEvents.run();
				}
			}
		});
		// On a zoom or pan with the cursor inside, the line moves at once and is re-added about
		// 100 ms later; runLater brings the scene change back onto the FX thread.
		xAxis.lowerBoundProperty().addListener((ChangeListener<? super Number>) (obs, oldValue, newValue) -> {
			if (!Double.isNaN(mouseX)) {
				BackgroundExecutor.execute(() -> {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Platform.runLater(() -> {
						doMouseEnteredEvent();
					});
				});
				updateLinePosition();
			}
		});
		// Same handling as the lower bound, so a change to either end of the x range keeps the
		// line in place.
		xAxis.upperBoundProperty().addListener((ChangeListener<? super Number>) (obs, oldValue, newValue) -> {
			if (!Double.isNaN(mouseX)) {
				BackgroundExecutor.execute(() -> {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Platform.runLater(() -> {
						doMouseEnteredEvent();
					});
				});
				updateLinePosition();
			}
		});
		chartContentPane.addEventHandler(MouseEvent.MOUSE_MOVED, event -> {
			Point2D mouseSceneCoords = new Point2D(event.getSceneX(), event.getSceneY());
			// Scene coordinates are turned into each axis's local space, so
			// xAxis.getValueForDisplay can map mouseX to a data value.
			mouseX = xAxis.sceneToLocal(mouseSceneCoords).getX();
			mouseY = yAxis.sceneToLocal(mouseSceneCoords).getY();

			doMouseMoveEvent();
		});

		chartContentPane.addEventHandler(MouseEvent.MOUSE_ENTERED, event -> {
			doMouseEnteredEvent();
		});

		chartContentPane.addEventHandler(MouseEvent.MOUSE_EXITED, event -> {
			doMouseExitedEvent();
		});
	}

	/**
	 * The new displayer receives images from the next click onward.
	 */
	public void settImageDisplayer(ImageDisplayerBaseCtrl imageDisplayer) {
		this.imageDisplayer = imageDisplayer;
	}

	/**
	 * Resetting both coordinates to NaN stops later axis changes from re-adding the removed line.
	 */
	private void doMouseExitedEvent() {
		plotContentPane.getChildren().remove(yLine);
		if (popup != null) {
			popup.hide();
		}
		mouseX = Double.NaN;
		mouseY = Double.NaN;
	}

	/**
	 * The containment check stops the same node from being added twice to the group, which JavaFX
	 * rejects.
	 */
	private void doMouseEnteredEvent() {
		if (!plotContentPane.getChildren().contains(yLine)) {
			plotContentPane.getChildren().add(yLine);
		}
	}

	private void doMouseMoveEvent() {
		if (!Double.isNaN(mouseX)) {

			try {
				// Example: cursor at x 3.4 with points at 3 and 4 gives distances 0.4 and 0.6, so
				// x 3 wins; points at x 3 in two series both stay, because equal distances are
				// appended.
				double realX = xAxis.getValueForDisplay(mouseX).doubleValue();
				datas = new ArrayList<>();
				// The NaN start makes the first point always become the current best.
				double dist = Double.NaN;
				double curX = 0;

				for (XYChart.Series<Number, Number> series : chart.getData()) {
					for (XYChart.Data<Number, Number> data : series.getData()) {
						double curDist = Math.abs(data.getXValue().doubleValue() - realX);
						if (Double.isNaN(dist) || curDist < dist) {
							datas.clear();
							datas.add(data);
							dist = curDist;
							curX = data.getXValue().doubleValue();
						} else if (curDist == dist) {
							datas.add(data);
						}
					}
				}
				this.curXData = curX;
				updateDataDisplayer();
				updateLinePosition();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void updateDataDisplayer() {
		if (dataDisplayer != null) {
			// Images line up with datas by index; an entry is null when the extra value is neither
			// an image nor a getter.
			List<MdaImage> images = new ArrayList<>();
			for (XYChart.Data<Number, Number> data : datas) {
				Object extra = data.getExtraValue();
				MdaImage image = null;
				if (extra instanceof MdaImage) {
					image = (MdaImage) extra;
				} else if (extra instanceof ImageGetter) {
					image = ((ImageGetter) extra).getImage();
				}
				images.add(image);
			}
			dataDisplayer.onImageChanged(datas, images);
			Point2D popupPos = plotContentPane.localToScene(mouseX, mouseY);
			Popup popupLoc = getPopup();
			if (popupLoc != null) {
				// The popup's bottom-right corner is placed at the cursor by subtracting the
				// popup's own size.
				double popupX = popupPos.getX() - popup.getWidth();
				double popupY = popupPos.getY() - popup.getHeight();
				// The first call shows the popup; later calls only move it.
				if (!popupLoc.isShowing()) {
					popupLoc.show(plotContentPane, popupX, popupY);
				} else {
					popupLoc.setX(popupX);
					popupLoc.setY(popupY);
				}
			}
		}
	}

	public void updateLinePosition() {
		yLine.setStartX(xAxis.getDisplayPosition(curXData));
		yLine.setEndX(xAxis.getDisplayPosition(curXData));
		yLine.setStartY(yAxis.getDisplayPosition(0));
		yLine.setEndY(yAxis.getDisplayPosition(yAxis.getUpperBound()));
	}

	/**
	 * Callbacks run in the click handler after the image is set.
	 */
	public void addClickEvent(Runnable r) {
		clickEvents.add(r);
	}

	/**
	 * Removes only the click callbacks; the mouse handlers and axis listeners stay attached.
	 */
	public void clear() {
		clickEvents.clear();
	}

	/**
	 * The popup is built once from the displayer's node; this returns null while no displayer is
	 * set.
	 */
	private Popup getPopup() {
		if (popup == null && dataDisplayer != null) {
			popup = new Popup();
			Node popupRoot = dataDisplayer.getNode();
			popupRoot.getStyleClass().add("chartValuePopupRoot");
			popup.getContent().add(popupRoot);
		}
		return popup;
	}

	public void setDataDisplayer(ChartDataDisplayer dataDisplayer) {
		this.dataDisplayer = dataDisplayer;
		// The old popup is hidden and dropped, so the next getPopup rebuilds it around the new
		// displayer's node.
		if (popup != null) {
			popup.hide();
		}
		popup = null;
	}

}
