/*
 * A chart plugin that shows a popup near the cursor with content built from the axis values under
 * the mouse. Entering, moving or releasing inside the canvas shows the popup, stores the event and
 * refreshes it. Dragging, pressing or leaving hides it. refresh converts the stored pixel position
 * to axis values and asks the filter whether to skip rebuilding. If not, it asks the converter for
 * a new node, then places the popup up and to the left of the cursor. A layout pass refreshes the
 * popup while it is showing.
 */
package basicElement.fxElement.chart.chartfxlib;

import de.gsi.chart.Chart;
import de.gsi.chart.axes.Axis;
import de.gsi.chart.plugins.ChartPlugin;

import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.text.Text;
import javafx.stage.Popup;

public class MouseValueDisplayer extends ChartPlugin {
	/**
	 * Never skips, so the content is rebuilt on every refresh.
	 */
	private static final Valuefilter DEFAULT_FILTER = (x1, x2, y1, y2) -> false;
	private CoordinateConverter converter;
	/**
	 * Axis values of the last rebuild; they change only when the filter lets a rebuild through.
	 */
	private double lastChartX,lastChartY;
	private MouseEvent curEvent;
	private StackPane popupRoot = new StackPane();
	private Popup popup;
	private Valuefilter filter;

	public MouseValueDisplayer() {
		this((chart,x,y)->new Text(x+" "+y));
	}
	
	public MouseValueDisplayer(CoordinateConverter coordConverter) {
		this(coordConverter,null);
	}
	
	public MouseValueDisplayer(CoordinateConverter coordConverter,Valuefilter filter) {
		converter = coordConverter;
		this.filter = filter==null ? DEFAULT_FILTER : filter;
		popup = new Popup();
		popupRoot.getStyleClass().add("chartValuePopupRoot");
		popup.getContent().add(popupRoot);
		popup.setAutoHide(true);

		EventHandler<MouseEvent> updateTooltipListener = (event) -> {
			updateTooltip(event);
		};
		EventHandler<MouseEvent> exitTooltipEvent = (event) -> {
			exitMouseEvent();
		};
		registerInputEventHandler(MouseEvent.MOUSE_ENTERED, updateTooltipListener);
		registerInputEventHandler(MouseEvent.MOUSE_MOVED, updateTooltipListener);
		registerInputEventHandler(MouseEvent.MOUSE_RELEASED, updateTooltipListener);
		registerInputEventHandler(MouseEvent.MOUSE_DRAGGED, exitTooltipEvent);
		registerInputEventHandler(MouseEvent.MOUSE_EXITED, exitTooltipEvent);
		registerInputEventHandler(MouseEvent.MOUSE_PRESSED, exitTooltipEvent);
	}
	
	protected boolean isMouseEventWithinCanvas(final MouseEvent mouseEvent) {
		final Canvas canvas = getChart().getCanvas();
		// Both the mouse location and the canvas bounds are in screen coordinates, so nesting
		// inside other panes does not affect the test.
		final Point2D mouseLoc = new Point2D(mouseEvent.getScreenX(),mouseEvent.getScreenY());

		final Bounds screenBounds = canvas.localToScreen(canvas.getBoundsInLocal());

		return screenBounds.contains(mouseLoc);
	}

	private void exitMouseEvent() {
		hidePopup();
	}

	@Override
	public void layoutChildren() {
		super.layoutChildren();
		if ((popup != null) && popup.isShowing()) {
			refresh();
		}
	}
	
	private void updateTooltip(MouseEvent ev) {
		if (isMouseEventWithinCanvas(ev)) {
			if (!popup.isShowing()) {
				// Shown at (0, 0) first; refresh then moves it next to the cursor.
				popup.show(getChart(), 0, 0);
			}
			curEvent = ev;
			refresh();

		}
	}

	protected void setConverter(CoordinateConverter converter) {
		this.converter = converter;
	}
	
	public void refresh() {
		Chart chart = getChart();
		if(chart!=null && curEvent!=null) {
			Axis xAxis = chart.getAxes().get(0);
			Axis yAxis = chart.getAxes().get(1);
			if(xAxis!=null && yAxis!=null) {
				// Axis 0 is taken as x and axis 1 as y, using the event's local pixel coordinates.
				double curX=xAxis.getValueForDisplay(curEvent.getX());
				double curY=yAxis.getValueForDisplay(curEvent.getY());
				refresh(curX, curY);
			}
		}
	}
	
	public void refresh(double curX,double curY) {
		Chart chart=getChart();
		if(chart==null) {
			hidePopup();
			return;
		}
        final Bounds boundsInScene = chart.localToScene(chart.getBoundsInLocal());

		// The arguments are (lastX, curX, lastY, curY); true keeps the old content and the old
		// last values.
		if(!filter.test(lastChartX, curX, lastChartY, curY)) {
			try {
				Node root = converter.apply(chart,curX, curY);
				// A converter returning null hides the popup instead of showing empty content.
				if(root==null) {
					hidePopup();
					return;
				}
				popupRoot.getChildren().setAll(root);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			lastChartX=curX;
			lastChartY=curY;
		}
		
		// The popup is placed only while the cursor is over the chart, and is hidden otherwise.
		if(boundsInScene.contains(curEvent.getSceneX(), curEvent.getSceneY())) {
			double height = popupRoot.getHeight();
			double width = popupRoot.getWidth();
			int padding=10;
			if(popup.isShowing()) {
				// For example, a cursor at screen (500, 300) with an 80 by 20 popup gives (410,
				// 270), so its lower-right corner sits 10 px above and left of the cursor.
				popup.setX(curEvent.getScreenX()-width-padding);
				popup.setY(curEvent.getScreenY()-height-padding);
			}
		} else {
			hidePopup();
		}
	}
	
	private void hidePopup() {
		popup.hide();
	}
	
	public double getLastX() {
		return lastChartX;
	}
	
	public double getLastY() {
		return lastChartY;
	}
	
	/**
	 * Only hides the popup; the converter, the filter and the last values are kept.
	 */
	public void clear() {
		hidePopup();
	}
}
