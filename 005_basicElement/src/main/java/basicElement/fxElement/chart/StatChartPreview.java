/*
 * A preview of a StatisticChart that draws, for each series, a filled band between each point's
 * min and max statistics. It also auto-ranges the y axis over those bounds. A polygon is made in
 * seriesAdded with its style classes bound to the series node, and dropped again in seriesRemoved.
 * The virtual series is left out of both. On each generateNodeToAdd pass, every polygon's points
 * are rebuilt from the visible data, and the polygons come ahead of the superclass's nodes in the
 * returned list.
 */
package basicElement.fxElement.chart;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.shape.Polygon;

public class StatChartPreview extends XYChartPreview {
    Map<XYChart.Series<Number, Number>, Polygon> mapSeriesPolygon = new HashMap<>();

    public StatChartPreview(StatisticChart chart) {
        super(chart);
    }

    @Override
    protected List<Node> generateNodeToAdd() {
        List<Node> nodeToAdd = new ArrayList<>();

        for(XYChart.Series<Number, Number> series : getChart().getData()){
            // Max vertices are pushed to the front and min vertices to the back, so the list runs
            // along the max edge right to left, then the min edge left to right. Example: pixels
            // x=10,20 with max 5,4 and min 50,60 give [20,4,10,5,10,50,20,60].
            LinkedList<Double> coords = new LinkedList<>();

            double lastX = Double.NaN;
            double lastMin = Double.NaN;
            double lastMax = Double.NaN;

            for (XYChart.Data<Number, Number> item : series.getData()) {

                Object extraValue = item.getExtraValue();
                // Only points with a BasicStat extra value and an x inside the current axis bounds
                // shape the band.
                if (extraValue instanceof BasicStat && item.getXValue().doubleValue() <= getXAxis().getUpperBound() && item.getXValue().doubleValue() >= getXAxis().getLowerBound() ) {
                    double x = getXAxis().getDisplayPosition(item.getXValue());
                    double min = getYAxis().getDisplayPosition(((BasicStat) extraValue).getMin());
                    double max = getYAxis().getDisplayPosition(((BasicStat) extraValue).getMax());
                    // A vertex is added only when x moves at least one pixel from the previous
                    // accepted point or that bound moves at least one pixel, which keeps roughly
                    // one vertex per pixel column.
                    boolean xOk = Double.isNaN(lastX) || Math.abs(x - lastX) >= 1;
                    // add the "Max" bound of the polygon
                    if (xOk || Double.isNaN(lastMax) || Math.abs(max - lastMax) >= 1) {
                        coords.addFirst(max);
                        coords.addFirst(x);
                        lastMax = max;
                    }

                    // add the "Min" bound of the polygon
                    if (xOk || Double.isNaN(lastMin) || Math.abs(min - lastMin) >= 1) {
                        coords.addLast(x);
                        coords.addLast(min);
                        lastMin = min;
                    }
                    // Updated for every accepted point, even when neither bound added a vertex.
                    lastX = x;
                }
            }

            // Series without a mapped polygon, such as the virtual series, get no band.
            Polygon polygon = mapSeriesPolygon.get(series);
            if(polygon!=null) {
                polygon.getPoints().setAll(coords);
                nodeToAdd.add(polygon);
            }
        }
        nodeToAdd.addAll(super.generateNodeToAdd());
        return nodeToAdd;
    }

    @Override
    protected void updateAxisRange() {
        List<Number> xData = null;
        List<Number> yData = null;
        if(getXAxis().isAutoRanging()) xData = new ArrayList<Number>();
        if(getYAxis().isAutoRanging()) yData = new ArrayList<Number>();
        if(xData != null || yData != null) {
            for(XYChart.Series<Number,Number> series : getChart().getData()) {
                for(XYChart.Data<Number,Number> data: series.getData()) {
                    // A point with a NaN x adds nothing to either axis.
                    if(Double.isNaN(data.getXValue().doubleValue())) continue;
                    if(xData != null) xData.add(data.getXValue());
                    if(yData != null) {
                        // With stats, both bounds are used in place of the y value so the whole
                        // band fits the range.
                        BasicStat extras = (BasicStat) data.getExtraValue();
                        if(extras != null) {
                            yData.add(extras.getMax());
                            yData.add(extras.getMin());
                        }else{
                            yData.add(data.getYValue());
                        }
                    }
                }
            }
            // Unlike MyLineChart, empty data is passed on as it is, with no [0,1] fallback.
            if(xData!=null){
                getXAxis().invalidateRange(xData);
            }
            if(yData!=null) {
                getYAxis().invalidateRange(yData);
            }
        }
    }

    @Override
    protected void seriesAdded(XYChart.Series<Number, Number> series, int seriesIndex) {
        super.seriesAdded(series, seriesIndex);
        if(series!=virtualSeries) {
            Polygon polygon = new Polygon();
            // Placed after super.seriesAdded, which must leave the series with a node whose
            // classes the polygon then follows.
            Bindings.bindContent(polygon.getStyleClass(), series.getNode().getStyleClass());
            mapSeriesPolygon.put(series, polygon);
        }
    }

    @Override
    protected void seriesRemoved(XYChart.Series<Number, Number> series) {
        super.seriesRemoved(series);
        if(series!=virtualSeries) {
            Polygon polygon = mapSeriesPolygon.remove(series);
            if(polygon!=null) {
                // Unbinds from the same series node list that seriesAdded bound to.
                Bindings.unbindContent(polygon.getStyleClass(), series.getNode().getStyleClass());
            }
        }
    }

    @Override
    public void clear() {
        super.clear();
        mapSeriesPolygon.clear();
    }
}
