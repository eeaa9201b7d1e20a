/*
 * Shows a popup next to the cursor with the chart values under it. On mouse enter or move, it
 * stores the local and screen positions. It then maps the local position, offset by the plot
 * background, to axis values, and rebuilds the popup content unless the filter reports no relevant
 * change. Chart resizes and axis bound changes refresh it too, and it hides when the cursor leaves
 * the plot background or the chart content.
 */
package basicElement.fxElement.chart;

import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.chart.ValueAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Popup;

public class MouseValueDisplayer<X, Y> {

	/**
	 * Never reports a match, so every refresh rebuilds the popup content.
	 */
	private final Valuefilter<X, Y> DEFAULT_FILTER = (x1, x2, y1, y2) -> false;

	private CoordinateConverter<X, Y> converter;
	/**
	 * Values last rendered, passed to the filter as the old pair; null before the first render.
	 */
	private X lastX;
	private Y lastY;
	private double mouseX, mouseY, screenX, screenY;

	private StackPane popupRoot = new StackPane();
	private Popup popup;

	private Node chartBackground;
	private Node plotContent;
	private XYChart<X, Y> chart;

	private Valuefilter<X, Y> filter;

	/**
	 * Shows the popup at 0,0 first; the refresh call then moves it next to the cursor.
	 */
	private EventHandler<? super MouseEvent> enterMoveEvent = e -> {
		if (!popup.isShowing()) {
			popup.show(plotContent, 0, 0);
		}
		this.mouseX = e.getX();
		this.mouseY = e.getY();

		this.screenX = e.getScreenX();
		this.screenY = e.getScreenY();

		refresh();
	};
	private EventHandler<? super MouseEvent> exitMouseEvent = e -> popup.hide();

	public MouseValueDisplayer(XYChart<X, Y> chart) {
		this(chart, (x, y) -> new Text(x + " " + y), null);
	}

	/**
	 * coordConverter may be null when a subclass sets it afterwards with setConverter.
	 */
	public MouseValueDisplayer(XYChart<X, Y> chart, CoordinateConverter<X, Y> coordConverter, Valuefilter<X, Y> filter) {
		this.converter = coordConverter;
		this.chart = chart;
		this.filter = filter == null ? DEFAULT_FILTER : filter;

		popup = new Popup();
		popupRoot.getStyleClass().add("chartValuePopupRoot");
		popup.getContent().add(popupRoot);
		popup.setAutoHide(true);

		this.chartBackground = chart.lookup(".chart-plot-background");
		this.plotContent = chart.lookup(".plot-content");
		Node chartContent = chart.lookup(".chart-content");
		chartContent.addEventHandler(MouseEvent.MOUSE_ENTERED, enterMoveEvent);
		chartContent.addEventHandler(MouseEvent.MOUSE_MOVED, enterMoveEvent);
		chartContent.addEventHandler(MouseEvent.MOUSE_EXITED, exitMouseEvent);
		ChangeListener<? super Number> refreshListener = (obs, oldValue, newValue) -> refresh();

		chart.widthProperty().addListener(refreshListener);
		chart.heightProperty().addListener(refreshListener);
		((ValueAxis<?>) chart.getXAxis()).lowerBoundProperty().addListener(refreshListener);
		((ValueAxis<?>) chart.getYAxis()).lowerBoundProperty().addListener(refreshListener);
		((ValueAxis<?>) chart.getXAxis()).upperBoundProperty().addListener(refreshListener);
		((ValueAxis<?>) chart.getYAxis()).upperBoundProperty().addListener(refreshListener);
	}

	protected void setConverter(CoordinateConverter<X, Y> converter) {
		this.converter = converter;
	}

	public void refresh() {
		Bounds boundsInParent = chartBackground.getBoundsInParent();
		// The mouse position is offset by the plot background's origin to get axis display
		// positions.
		X curX = chart.getXAxis().getValueForDisplay(mouseX - boundsInParent.getMinX());
		Y curY = chart.getYAxis().getValueForDisplay(mouseY - boundsInParent.getMinY());
		refresh(curX, curY);
	}

	public void refresh(X curX, Y curY) {
		Bounds boundsInParent = chartBackground.getBoundsInParent();
		// The filter gets old x, new x, old y and new y; returning true keeps the old content and
		// the last values.
		if (!filter.test(lastX, curX, lastY, curY)) {
			try {
				popupRoot.getChildren().setAll(converter.apply(curX, curY));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			lastX = curX;
			lastY = curY;
		}
		// The popup sits up and to the left of the cursor by its own size plus 10 px, and hides
		// once the cursor leaves the plot background.
		if (boundsInParent.contains(mouseX, mouseY)) {
			double height = popupRoot.getHeight();
			double width = popupRoot.getWidth();
			int padding = 10;
			if (popup.isShowing()) {
				popup.setX(screenX - width - padding);
				popup.setY(screenY - height - padding);
			}
		} else {
			popup.hide();
		}
	}

	public X getLastX() {
		return lastX;
	}

	public Y getLastY() {
		return lastY;
	}
	
	/**
	 * Detaches the mouse handlers and hides the popup; the size and axis listeners stay
	 * registered.
	 */
	public void clear() {
		Node chartContent = chart.lookup(".chart-content");
		chartContent.removeEventHandler(MouseEvent.MOUSE_ENTERED, enterMoveEvent);
		chartContent.removeEventHandler(MouseEvent.MOUSE_MOVED, enterMoveEvent);
		chartContent.removeEventHandler(MouseEvent.MOUSE_EXITED, exitMouseEvent);
		popup.hide();
	}

}
