/*
 * Shades vertical bands across the full height of a chart's canvas, one per stored MinMax interval
 * on the chart's first axis. Adding, removing or clearing intervals changes the list and then
 * calls layoutChildren, which repaints every stored band at once.
 */
package basicElement.fxElement.chart.chartfxlib;

import de.gsi.chart.axes.Axis;
import de.gsi.chart.plugins.ChartPlugin;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.canvas.Canvas;
import javafx.scene.paint.Paint;

public class RectangleDrawerPlugin extends ChartPlugin {
    
    /**
     * Bands in insertion order; later bands are painted over earlier ones where they overlap.
     */
    private List<MinMax> elems = new ArrayList<>();

    public static class MinMax {
        private final double start;
        private final double end;
        private final Paint stroke;
        private final Paint fill;
        
        public MinMax(double start, double end, Paint stroke, Paint fill) {
            this.start=start;
            this.end=end;
            this.stroke=stroke;
            this.fill=fill;
        }
    }

    @Override
    public void layoutChildren() {
        super.layoutChildren();
        if (getChart() == null) {
            return;
        }
        Canvas canvas = getChart().getCanvas();
        final Axis xAxis = getChart().getAxes().get(0);
        for(MinMax elem : elems) {
            canvas.getGraphicsContext2D().setStroke(elem.stroke);
            canvas.getGraphicsContext2D().setFill(elem.fill);
            // The rectangle starts at the display position of start, and its width is the display
            // distance of the span end-start measured from zero. For example, if 1 unit maps to 50
            // px, start 2 and end 4 give a width of 100 px.
            canvas.getGraphicsContext2D().fillRect(xAxis.getDisplayPosition(elem.start), 0, xAxis.getDisplayPosition(elem.end-elem.start)-xAxis.getDisplayPosition(0), canvas.getHeight());        
        }
    }

    public void addRectangle(double start, double end, Paint stroke, Paint fill) {
        addRectangle(new MinMax(start, end, stroke, fill));
    }
    
    public void addRectangle(MinMax elem) {
        elems.add(elem);
        layoutChildren();
    }

    /**
     * List.remove matches with equals, which MinMax does not override, so the same instance that
     * was added must be passed.
     */
    public void removeRectangle(MinMax elem) {
        elems.remove(elem);
        layoutChildren();
    }

    public void clearRectangles() {
        elems.clear();
        layoutChildren();
    }
}
