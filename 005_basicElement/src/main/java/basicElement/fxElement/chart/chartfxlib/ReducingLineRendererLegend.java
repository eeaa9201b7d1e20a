/*
 * Draws each visible 2D data set as straight segments between consecutive points inside the
 * x-axis's visible range, optionally filling the area between the curve and y = 0. The data sets
 * drawn are the chart's list plus the renderer's own, and each is drawn under its read lock with
 * its style applied between save and restore. Values are turned into pixels by PositionConverter,
 * a linear mapping built once per data set from the axis range and size. The legend symbol is a
 * horizontal line in the data set's line colour.
 */
package basicElement.fxElement.chart.chartfxlib;

import de.gsi.chart.Chart;
import de.gsi.chart.XYChart;
import de.gsi.chart.axes.Axis;
import de.gsi.chart.renderer.spi.ReducingLineRenderer;
import de.gsi.chart.renderer.spi.utils.DefaultRenderColorScheme;
import de.gsi.chart.utils.StyleParser;
import de.gsi.dataset.DataSet;
import de.gsi.dataset.DataSet2D;
import de.gsi.dataset.utils.ProcessingProfiler;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import javafx.collections.ObservableList;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.paint.Paint;

public class ReducingLineRendererLegend extends ReducingLineRenderer {
    
    /**
     * When true, render also fills a polygon closed down to the y = 0 baseline under each curve.
     */
    private boolean fillArea = false;

    @Override
    public Canvas drawLegendSymbol(final DataSet dataSet, final int dsIndex, final int width, final int height) {
        final Canvas canvas = new Canvas(width, height);
        final GraphicsContext gc = canvas.getGraphicsContext2D();
        final String style = dataSet.getStyle();
        final Integer layoutOffset = StyleParser.getIntegerPropertyValue(style, "dsLayoutOffset");
        final Integer dsIndexLocal = StyleParser.getIntegerPropertyValue(style, "dsIndex");
        final int dsLayoutIndexOffset = layoutOffset == null ? 0 : layoutOffset;
        // The colour index is the style's dsLayoutOffset (default 0) plus the style's dsIndex, or
        // the dsIndex argument if the style has none. For example, offset 2 with no style index
        // and argument 1 gives 3.
        final int plotingIndex = dsLayoutIndexOffset + (dsIndexLocal == null ? dsIndex : dsIndexLocal);

        gc.save();
        DefaultRenderColorScheme.setLineScheme(gc, dataSet.getStyle(), plotingIndex);
        DefaultRenderColorScheme.setGraphicsContextAttributes(gc, dataSet.getStyle());
        DefaultRenderColorScheme.setFillScheme(gc, dataSet.getStyle(), plotingIndex);
        double y = height / 2.;
        gc.strokeLine(1, y, width - 2, y);
        gc.restore();

        return canvas;
    }

    /**
     * Data sets that are invisible NameableDatasets or not DataSet2D are skipped and do not
     * advance index.
     */
    public List<DataSet> render(final GraphicsContext gc, final Chart chart, final int dataSetOffset, final ObservableList<DataSet> datasets) {
        if (!(chart instanceof XYChart)) {
            throw new InvalidParameterException("must be derivative of XYChart for renderer - " + this.getClass().getSimpleName());
        }
        XYChart xyChart = (XYChart) chart;
        final List<DataSet> localDataSetList = new ArrayList<>(datasets);
        localDataSetList.addAll(super.getDatasets());

        final long start = ProcessingProfiler.getTimeStamp();
        final Axis xAxis = xyChart.getXAxis();
        final Axis yAxis = xyChart.getYAxis();

        // Axis values at pixel 0 and at the axis width bound the x range to draw.
        final double xAxisWidth = xAxis.getWidth();
        final double xmin = xAxis.getValueForDisplay(0);
        final double xmax = xAxis.getValueForDisplay(xAxisWidth);

        int index = 0;
        for (final DataSet ds : localDataSetList) {
            if (ds instanceof NameableDataset && ((NameableDataset) ds).isVisible() == false) {
                // skip invisible data set
                continue;
            }
            if (!(ds instanceof DataSet2D)) {
                continue;
            }
            final DataSet2D dataset = (DataSet2D) ds;
            final int lindex = index;
            dataset.lock().readLockGuardOptimistic(() -> {
                // Category axes take their categories only from the first data set that is drawn.
                if (lindex == 0) {
                    if (xyChart.getXAxis() instanceof de.gsi.chart.axes.spi.CategoryAxis) {
                        final de.gsi.chart.axes.spi.CategoryAxis axis = (de.gsi.chart.axes.spi.CategoryAxis) xyChart.getXAxis();
                        axis.updateCategories(dataset);
                    }
                    if (xyChart.getYAxis() instanceof de.gsi.chart.axes.spi.CategoryAxis) {
                        final de.gsi.chart.axes.spi.CategoryAxis axis = (de.gsi.chart.axes.spi.CategoryAxis) xyChart.getYAxis();
                        axis.updateCategories(dataset);
                    }
                }
                gc.save();
                DefaultRenderColorScheme.setGraphicsContextAttributes(gc, dataset.getStyle());
                if (dataset.getDataCount() > 0) {

                    // find the visible index range, extended by one point on each side
                    int iMin = dataset.getXIndex(xmin);
                    // Each index is moved one point outward when its x lies inside the visible
                    // range, so segments that cross the edges are still drawn. Both are then
                    // clamped to 0..count-1; for example, iMax 4 with 4 points becomes 3.
                    if ( xmin < dataset.getX( iMin ) )
                       iMin--;
                    if (iMin < 0) {
                        iMin = 0;
                    }
                    int iMax = dataset.getXIndex(xmax);
                    if (iMax < 0) {
                        iMax = 0;
                    }
                    if (xmax > dataset.getX(iMax))
                       iMax++;

                    if (iMax >= dataset.getDataCount()) {
                        iMax = dataset.getDataCount() - 1;
                    }
                    
                    PositionConverter xConverter = new PositionConverter(xAxis);
                    PositionConverter yConverter = new PositionConverter(yAxis);

                    double x1 = xConverter.getDisplayPosition(dataset.get(0, iMin));
                    double y1 = yConverter.getDisplayPosition(dataset.get(1, iMin));
                    
                    double xArea[] = null;
                    double yArea[]= null;
                    // The array holds the baseline under the first point, then the iMax-iMin+1
                    // curve points, then the baseline under the last point. For example, iMin 2
                    // and iMax 5 give 6 entries: 0 is baseline, 1 to 4 are the curve and 5 is
                    // baseline.
                    if(fillArea && (iMax - iMin + 1)>0) {
                        xArea = new double[iMax - iMin + 3];
                        yArea= new double[iMax - iMin + 3];
                        xArea[0] = x1;
                        // The display position of y = 0 is the baseline the fill closes to.
                        yArea[0] = yConverter.getDisplayPosition(0);
                        xArea[1] = x1;
                        yArea[1] = y1;                        
                    }

                    
                    for (int i = iMin + 1; i <= iMax; i++) {
                        double dataX = dataset.getX(i); //Assume here that dataset is sorted!
                        double dataY = dataset.getY(i);
                        double x2 = xConverter.getDisplayPosition(dataX);
                        double y2 = yConverter.getDisplayPosition(dataY);

                        gc.strokeLine(x1, y1, x2, y2);
                        if(fillArea) {
                            // Point i goes to slot i-iMin+1 because slots 0 and 1 hold the
                            // baseline and the first point.
                            xArea[i-iMin+1] = x2;
                            yArea[i-iMin+1] = y2;
                        }
                        
                        x1 = x2;
                        y1 = y2;
                        
                    }
                    if(fillArea && xArea!=null) {
                        // The last entry drops straight down from the last curve point to the
                        // baseline, closing the polygon.
                        xArea[xArea.length-1] = xArea[xArea.length-2];
                        yArea[xArea.length-1] = yConverter.getDisplayPosition(0);
                        Paint fill = gc.getFill();
                        gc.setFill(fill);
                        gc.fillPolygon(xArea, yArea, xArea.length);
                    }
                }

                gc.restore();
            });
            index++;
        }

        ProcessingProfiler.getTimeDiff(start);
        return localDataSetList;
    }
    
    /**
     * Maps a value v to v*scale+offset so that min lands at 0 and max at the width on a horizontal
     * axis. On a vertical axis the map is flipped so min lands at the height and max at 0. For
     * example, a vertical axis from 0 to 10 with height 200 gives scale -20 and offset 200, so 5
     * maps to 100.
     */
    private static final class PositionConverter {
        private double offset;
        private double scale;
        
        public PositionConverter(Axis axis) {
            scale = (axis.getSide().isVertical() ? -1.0 * axis.getHeight() : 1.0 * axis.getWidth())
                    / (axis.getMax() - axis.getMin());
            offset = -1.0 * axis.getMin() / (axis.getMax() - axis.getMin())
                    * (axis.getSide().isVertical() ? -1.0 * axis.getHeight() : 1.0 * axis.getWidth())
                    + (axis.getSide().isVertical() ? 1.0 * axis.getHeight() : 0.0);
        }
        
        public double getDisplayPosition(double val) {
            return val*scale+offset;
        }
    }

    /**
     * The flag is read on the next render call.
     */
    public void setFillArea(boolean b) {
        this.fillArea = b; 
    }
}
