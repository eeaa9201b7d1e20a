/*
 * Keeps a region-of-interest rectangle over a chart's plot background in two forms: its pixel
 * geometry and its bounds in data units. computeRealMinMax converts the rectangle's pixels to data
 * values when the user moves or resizes it. redrawRect converts data values back to pixels, and
 * SelectableChart calls it on every plot layout so the region follows axis changes. The redrawing
 * flag stops each conversion from retriggering the other through the rectangle's property
 * listeners. A direction that is not resizable is bound to the background's full size, and its
 * data bounds stay at 0.
 */
package basicElement.fxElement.chart;

import basicElement.fxElement.ResizableRectangle;

import com.galrolia.utils.fx.widgets.INodeContainer;

import javafx.scene.chart.Axis;
import javafx.scene.chart.XYChart;
import javafx.scene.layout.Region;
import javafx.scene.paint.Color;

public class RoiChart implements INodeContainer<ResizableRectangle> {
    private static final Color[] DEFAULT_COLORS = new Color[]{
            Color.RED, Color.BLUE, Color.GREEN, Color.CYAN, Color.YELLOW, Color.MAGENTA
    };
    /**
     * Static and shared by all instances: each use of the colour-less constructor takes the next
     * colour. Example: the seventh such ROI gets index 6 % 6 = 0, red.
     */
    private static int curDefaultColorIndex = 0;

    private XYChart<Number, Number> chart;
    /**
     * Package-private so SelectableChart can add it to the plot content and drive its drawing.
     */
    ResizableRectangle visibleRect;

    /**
     * Data-unit bounds, min not above max once computed; each is 0 until computeRealMinMax runs
     * for that direction.
     */
    double realXMin;
    double realXMax;
    double realYMin;
    double realYMax;
    /**
     * Guard set while either conversion runs, so listener callbacks caused by its own setters
     * return at once.
     */
    private boolean redrawing = false;
    private boolean xResizable;
    private boolean yResizable;

    public RoiChart(XYChart<Number, Number> chart, boolean xResizable, boolean yResizable) {
        this(chart, DEFAULT_COLORS[(curDefaultColorIndex++) % DEFAULT_COLORS.length], xResizable, yResizable);
    }

    public RoiChart(XYChart<Number, Number> chart, Color color, boolean xResizable, boolean yResizable) {
        this.chart = chart;
        this.xResizable = xResizable;
        this.yResizable = yResizable;
        // Requires the chart to already contain a node with this style class; the rectangle is
        // sized against that node's bounds.
        Region background = (Region) chart.lookup(".chart-plot-background");
        visibleRect = new ResizableRectangle(background.boundsInLocalProperty(), color, xResizable, yResizable);
        // Only resizable directions get listeners, so only user edits in those directions update
        // the data bounds.
        if (!yResizable) {
            visibleRect.heightProperty().bind(background.heightProperty());
        }else{
            visibleRect.yProperty().addListener((obs, ov, nv) -> {
                computeRealMinMax();
            });
            visibleRect.heightProperty().addListener((obs, ov, nv) -> {
                computeRealMinMax();
            });
        }
        if (!xResizable) {
            visibleRect.widthProperty().bind(background.widthProperty());
        }else{
            visibleRect.xProperty().addListener((obs, ov, nv) -> {
                computeRealMinMax();
            });
            visibleRect.widthProperty().addListener((obs, ov, nv) -> {
                computeRealMinMax();
            });
        }
    }

    void redrawRect() {
        if(!redrawing) {
            redrawing = true;
            if(xResizable) {
                Axis<Number> xAxis = chart.getXAxis();
                // Min/max orders the edges whatever the axis direction. Example: a y axis 0..10
                // over 200 px with realYMin 2 and realYMax 8 gives positions 160 and 40, so y=40
                // and height=120.
                double newMinX = Math.min(xAxis.getDisplayPosition(realXMax), xAxis.getDisplayPosition(realXMin));
                double newMaxX = Math.max(xAxis.getDisplayPosition(realXMax), xAxis.getDisplayPosition(realXMin));
                visibleRect.setX(newMinX);
                visibleRect.setWidth(newMaxX - newMinX);
            }
            if(yResizable) {
                Axis<Number> yAxis = chart.getYAxis();
                double newMinY = Math.min(yAxis.getDisplayPosition(realYMax), yAxis.getDisplayPosition(realYMin));
                double newMaxY = Math.max(yAxis.getDisplayPosition(realYMax), yAxis.getDisplayPosition(realYMin));
                visibleRect.setY(newMinY);
                visibleRect.setHeight(newMaxY - newMinY);
            }
            // Cleared only after all setters, so the listeners they fired saw the flag set and
            // skipped computeRealMinMax.
            redrawing = false;
        }
    }

    void computeRealMinMax() {
        if(!redrawing) {
            redrawing = true;
            if(xResizable) {
                Axis<Number> xAxis = chart.getXAxis();
                // The far edge is x+width, or y+height for the vertical direction; converting both
                // edges and sorting them handles axes whose values fall as pixels grow.
                double val1 = xAxis.getValueForDisplay(visibleRect.getX()).doubleValue();
                double val2 = xAxis.getValueForDisplay(visibleRect.getX() + visibleRect.getWidth()).doubleValue();
                realXMin = Math.min(val1, val2);
                realXMax = Math.max(val1, val2);
            }
            if(yResizable) {
                Axis<Number> yAxis = chart.getYAxis();
                double val1 = yAxis.getValueForDisplay(visibleRect.getY()).doubleValue();
                double val2 = yAxis.getValueForDisplay(visibleRect.getY() + visibleRect.getHeight()).doubleValue();
                realYMin = Math.min(val1, val2);
                realYMax = Math.max(val1, val2);
            }
            redrawing = false;
        }
    }

    /**
     * Return the last computed data bounds; callers must wait until the drawing ends for final
     * values.
     */
    public double getXMin() {
        return realXMin;
    }

    public double getXMax() {
        return realXMax;
    }

    public double getYMin() {
        return realYMin;
    }

    public double getYMax() {
        return realYMax;
    }

    public void setColor(Color color) {
        visibleRect.colorProperty().set(color);
    }

    public Color getColor() {
        return visibleRect.colorProperty().get();
    }

    @Override
    public ResizableRectangle getNode() {
        return visibleRect;
    }

    /**
     * Drops both references; drawing, conversion and colour calls cannot be used on this instance
     * afterwards.
     */
    public void clear() {
        visibleRect = null;
        chart = null;
    }
}
