/*
 * Keeps a resizable rectangle on a chart's ROI pane in step with a region stored in data
 * coordinates. On an axis that cannot be resized, the rectangle is bound to the full extent of the
 * pane bounds on that axis. On a resizable axis, moving or resizing the rectangle calls
 * computeRealMinMax, which converts its pixel edges to data values. redrawRect does the reverse,
 * placing the rectangle from the stored data values. The shared redrawing flag stops each
 * conversion from triggering the other: setX inside redrawRect fires a listener whose
 * computeRealMinMax call returns at once.
 */
package basicElement.fxElement.chart.chartfxlib;

import basicElement.fxElement.ResizableRectangle;

import com.galrolia.utils.fx.widgets.INodeContainer;

import de.gsi.chart.axes.Axis;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.geometry.Bounds;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.paint.Color;

public class RoiChart2 implements INodeContainer {
	
	/**
	 * The static counter is shared by all instances, so colours cycle across every ROI created;
	 * the seventh default-coloured ROI is red again.
	 */
	private static final Color[] DEFAULT_COLORS = new Color[] { Color.RED, Color.BLUE, Color.GREEN, Color.CYAN, Color.YELLOW, Color.MAGENTA };
	private static int curDefaultColorIndex = 0;

	ResizableRectangle visibleRect; // JavaFX type
	
	private double realXMin, realXMax, realYMin, realYMax;
	private RoiChartPlugin  roiChartPlugin;
	
	private boolean redrawing = false; 
	private boolean xResizable;
	private boolean yResizable;
	
	private IntegerProperty index = new SimpleIntegerProperty();

	public RoiChart2(RoiChartPlugin roiChartPlugin, boolean xResizable, boolean yResizable) {
		this(roiChartPlugin, DEFAULT_COLORS[curDefaultColorIndex++ % DEFAULT_COLORS.length], xResizable, yResizable);
	}

	public RoiChart2(RoiChartPlugin roiChartPlugin, Color color, boolean xResizable, boolean yResizable) {
		this.roiChartPlugin = roiChartPlugin;
		this.xResizable = xResizable;
		this.yResizable = yResizable;
		// With no plugin an empty bounds property is used, and the bindings below then give 0 for
		// position and size.
		final ReadOnlyObjectProperty<Bounds> observable = roiChartPlugin == null ? new SimpleObjectProperty<Bounds>() : roiChartPlugin.getRoisPaneBounds();
		visibleRect = new ResizableRectangle(observable, color, xResizable, yResizable);
		// The label shows the index plus one, so index 0 is labelled "1".
		visibleRect.centerLabelProperty().bind(index.add(1).asString());
		if (!yResizable) {
		visibleRect.heightProperty().bind(Bindings.createDoubleBinding(() -> observable.get() == null ? 0.0 : observable.get().getHeight(), observable));
		visibleRect.yProperty().bind(Bindings.createDoubleBinding(() -> observable.get() == null ? 0.0 : observable.get().getMinY(), observable));
		} else {
		visibleRect.yProperty().addListener((obs, ov, nv) -> {
			computeRealMinMax();
		});
		visibleRect.heightProperty().addListener((obs, ov, nv) -> {
			computeRealMinMax();
		});
		}
		if (!xResizable) {
			visibleRect.widthProperty().bind(Bindings.createDoubleBinding(() -> observable.get() == null ? 0.0 : observable.get().getWidth(), observable));
			visibleRect.xProperty().bind(Bindings.createDoubleBinding(() -> observable.get() == null ? 0.0 : observable.get().getMinX(), observable));
		} else {
			visibleRect.xProperty().addListener((obs, ov, nv) -> {
				computeRealMinMax();
			});
			visibleRect.widthProperty().addListener((obs, ov, nv) -> {
				computeRealMinMax();
			});
		}
	}
	
	/**
	 * Needs a non-null plugin, because it reads axes from the plugin's chart without checking for
	 * null.
	 */
	void redrawRect() {
		if (!redrawing) {
			redrawing = true;
			if (xResizable) {
				final Axis xAxis = roiChartPlugin.getChart().getFirstAxis(Orientation.HORIZONTAL);
				// min/max handle axes whose display positions run opposite to their values, as on
				// a typical Y axis.
				final double newMinX = Math.min(xAxis.getDisplayPosition(realXMax), xAxis.getDisplayPosition(realXMin));
				final double newMaxX = Math.max(xAxis.getDisplayPosition(realXMax), xAxis.getDisplayPosition(realXMin));
				visibleRect.setX(newMinX);
                visibleRect.setWidth(newMaxX - newMinX);
			}
			if (yResizable) {
				final Axis yAxis = roiChartPlugin.getChart().getFirstAxis(Orientation.VERTICAL);
				final double newMinY = Math.min(yAxis.getDisplayPosition(realYMax), yAxis.getDisplayPosition(realYMin));
				final double newMaxY = Math.max(yAxis.getDisplayPosition(realYMax), yAxis.getDisplayPosition(realYMin));
				visibleRect.setY(newMinY);
				visibleRect.setHeight(newMaxY - newMinY);
			}
			redrawing = false;
		}
	}

	void computeRealMinMax() {
		if (!redrawing && roiChartPlugin != null) {
			redrawing = true;
			if (xResizable) {
				final Axis xAxis = roiChartPlugin.getChart().getFirstAxis(Orientation.HORIZONTAL);
				final double val1 = xAxis.getValueForDisplay(visibleRect.getX());
				final double val2 = xAxis.getValueForDisplay(visibleRect.getX() + visibleRect.getWidth());
				// The values are sorted because pixel and data order can differ; Y pixels 100 and
				// 300 mapping to 8 and 2 give min 2 and max 8.
				realXMin = Math.min(val1, val2);
				realXMax = Math.max(val1, val2);
			}
			if (yResizable) {
				final Axis yAxis = roiChartPlugin.getChart().getFirstAxis(Orientation.VERTICAL);
				final double val1 = yAxis.getValueForDisplay(visibleRect.getY());
				final double val2 = yAxis.getValueForDisplay(visibleRect.getY() + visibleRect.getHeight());
				realYMin = Math.min(val1, val2);
				realYMax = Math.max(val1, val2);
			}
			redrawing = false;
		}
	}

	public  double getXMin() {
		return realXMin;
	}

	public  double getXMax() {
		return realXMax;
	}

	public  double getYMin() {
		return realYMin;
	}

	public  double getYMax() {
		return realYMax;
	}
	
	public void setColor(Color color) {
		visibleRect.colorProperty().set(color);
	}

	public Color getColor() {
		return visibleRect.colorProperty().get();
	}
	
	public ObjectProperty<Color> colorProperty() {
		return visibleRect.colorProperty();
	}

	@Override
	public Node getNode() {
		return visibleRect;
	}
	
	/**
	 * Drops both references; getNode then returns null, and redrawRect can no longer run.
	 */
	public void clear() {
		visibleRect = null;
		roiChartPlugin = null;
	}

	public void setIndex(final int index) {
		this.index.set(index);
	}
	
	public int getIndex() {
		return index.get();
	}
	
	public IntegerProperty indexProperty() {
		return index;
	}
}
