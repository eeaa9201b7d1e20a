/*
 * Draws each series as a polyline with a candle node at each kept point, sized from the point's
 * BasicStat extra value (standard deviation, min, max), and skips points that lie too close
 * horizontally to the previous kept one. Candles are pooled per series in candlesBySeriesMap:
 * seriesAdded registers an empty list, layoutPlotChildren reuses the pooled candles in order and
 * appends new ones when the pool runs out, and seriesRemoved unbinds and clears them. Auto-ranging
 * includes the stat min and max so whole candles fit. After each layout, dataHidden tells whether
 * any point was thinned out, and the display listeners run. Item and series changes are passed on
 * to the preview when one exists.
 */
package basicElement.fxElement.chart;

import com.galrolia.utils.consumer.RunnableList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.NumberAxis;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

public class StatisticChart extends LimitedLineChart {
    /**
     * Runnables run at the end of every layout that gets past the null-data check.
     */
    RunnableList displayListener = new RunnableList();
    /**
     * Candle pool per series; one layout hands out the entries in list order and only appends to
     * the list, never removes from it.
     */
    Map<Series<Number, Number>, List<Candle>> candlesBySeriesMap = new HashMap<>();
    /**
     * Minimum horizontal pixel gap between kept points: with the previous point at 100 px, a point
     * at 108 px is hidden (gap 8 is not above 11), one at 112 px is kept, and a gap of exactly 11
     * is hidden.
     */
    private static final double MIN_DIST = 11;

    /**
     * Global candle toggle, combined with each series path's own visibility during layout.
     */
    BooleanProperty candleVisible = new SimpleBooleanProperty(true);
    IntegerProperty candleVisibleNb = new SimpleIntegerProperty();
    
    public StatisticChart(NumberAxis xAxis, NumberAxis yAxis) {
        super(xAxis, yAxis);
        getStyleClass().add("statisticChart");
        // Chart and both axes are not animated, so bound changes take effect at once rather than
        // as a transition.
        this.setAnimated(false);
        xAxis.setAnimated(false);
        yAxis.setAnimated(false);
        
    }
    
    public StatisticChart(NumberAxis xAxis, NumberAxis yAxis, ObservableList<Series<Number, Number>> data) {
        this(xAxis, yAxis);
        setData(data);

    }
    
   
    @Override
    protected void layoutPlotChildren() { //based on LineChart
        boolean newDataHidden = false;
        if(getData() == null) {
            return;
        }
        // Plot children are emptied first and replaced in one setAll at the end with only the
        // nodes collected in this pass.
        getPlotChildren().clear();
        List<Node> nodesToDisplay = new LinkedList<>();
        
        for (Series<Number, Number> series : getData()) { //loop on all series (lot of time 1)
            
            // Display x of the last kept point; NaN makes the first in-range point always kept.
            double previousX = Double.NaN;
            Path seriesPath = null;
            
            Node seriesNode = series.getNode();
            // Only series whose node is a Path are drawn; seriesAdded installs that Path.
            if(seriesNode instanceof Path) {
                seriesPath = (Path) seriesNode;
                seriesPath.getElements().clear();
                nodesToDisplay.add(seriesPath);
                
                // Uses the list registered by seriesAdded, or a new empty one when the series is
                // missing from the map.
                List<Candle> candleSeries = candlesBySeriesMap.computeIfAbsent(series, s -> new ArrayList<>());
                Iterator<Candle> candleIterator = candleSeries.iterator();
                // Once the pool is exhausted this flag switches to creating candles, so the
                // iterator is not advanced again after candleSeries has grown, which would throw
                // ConcurrentModificationException.
                boolean noMoreCandle = false;
                BooleanBinding seriesCandleVisible = seriesPath.visibleProperty().and(candleVisible);
                
                
                for (Data<Number, Number> item : series.getData()) { // loop on the elements for the current serie
                    double xValue = item.getXValue().doubleValue();
                    double upperBound = getXAxis().getUpperBound();
                    double lowerBound = getXAxis().getLowerBound();
                    double x = getXAxis().getDisplayPosition(item.getXValue()); 
                    // skip points outside the displayed range (with a margin of one unit)
                    if(!(xValue <= upperBound + 1 && xValue >= lowerBound - 1)) {
                        continue;
                    }
                    // A thinned point loses its node and is left out of both the path and the
                    // candles.
                    if(!Double.isNaN(previousX) && !(Math.abs(previousX - x) > MIN_DIST)) {
                        newDataHidden = true;
                        item.setNode(null);
                        continue;
                    }
                    previousX = x;
                    NumberAxis yAxis = getYAxis();
                    double y = yAxis.getDisplayPosition(item.getYValue());
                    
                    
                    Candle candle = null;
                    if(!noMoreCandle && candleIterator.hasNext()) {
                        candle = candleIterator.next();
                        // Clears the pseudo-class states a reused candle carried from its previous
                        // point.
                        for(PseudoClass pseudoClass : candle.getPseudoClassStates()) {
                            candle.pseudoClassStateChanged(pseudoClass, false);
                        }
                    }else {
                        candle = new Candle(); //first creation
                        
                        candle.visibleProperty().bind(candleVisible);
                        candleSeries.add(candle);
                        noMoreCandle = true;
                        
                    }
                    item.setNode(candle); //override node if needed (old value at index is no more relevant)
                    
                    candle.visibleProperty().unbind();
                    // Each candle is visible only while both its series path and candleVisible are
                    // true.
                    candle.visibleProperty().bind(seriesCandleVisible);
                    candle.getStyleClass().addAll(series.getNode().getStyleClass());
                    // The extra value must be a BasicStat or null; any other type throws
                    // ClassCastException.
                    BasicStat extra = (BasicStat) item.getExtraValue();
                    if(extra != null) {
                    
                        // Converts the deviation to pixels using the pixel length of one data
                        // unit: if 0 maps to 300 px and 1 to 280 px, a deviation of 2.5 becomes 50
                        // px.
                        double standardDeviation = extra.getStandardDeviation() * (yAxis.getDisplayPosition(0) - yAxis.getDisplayPosition(1));
                        double min = yAxis.getDisplayPosition(extra.getMin());
                        double max = yAxis.getDisplayPosition(extra.getMax());
                        candle.update(y, standardDeviation, min, max);
                        
                        candle.setLayoutX(x);
                        candle.setLayoutY(y);
                        // Only points with stats put their candle into the plot; others keep the
                        // candle as item node but it is not displayed.
                        nodesToDisplay.add(candle);
                    }
                    
                    if(seriesPath.getElements().isEmpty()) {
                        seriesPath.getElements().add(new MoveTo(x, y));
                    }else {
                        seriesPath.getElements().add(new LineTo(x, y));
                    }
                }
            }
        }
        
        
        this.dataHidden.set(newDataHidden);
        getPlotChildren().setAll(nodesToDisplay);
        displayListener.run();
        
    }

    @Override
    protected void dataItemAdded(Series<Number, Number> series, int itemIndex, Data<Number, Number> item) {
        // Candles are assigned during layout instead, so the item starts without a node.
        item.setNode(null); //prevent useless creation of old ChartNode
        if(preview != null) {
            preview.dataItemAdded(series, itemIndex, item);
        }
    }
    
    @Override
    protected void dataItemRemoved(Data<Number, Number> item, Series<Number, Number> series) {
        item.setNode(null); //prevent useless creation
        removeDataItemFromDisplay(series, item);
        if(preview != null) {
            preview.dataItemRemoved(item, series);
        }
    }
    @Override
    protected void seriesAdded(Series<Number, Number> series, int seriesIndex) {
        // The Path is what layoutPlotChildren looks for and what the preview copies style classes
        // from.
        series.setNode(new Path());
        candlesBySeriesMap.put(series, new ArrayList<>());
        if(preview != null) {
            preview.seriesAdded(series, seriesIndex);
        }
    }
    
    @Override
    protected void seriesRemoved(Series<Number, Number> series) {
        // Series nodes leave the plot before its candle pool is unbound and cleared.
        removeSeriesFromDisplay(series);
        List<Candle> remove = candlesBySeriesMap.remove(series);
        if(remove != null) {
            
            for(Candle candle : remove) {
                candle.visibleProperty().unbind();
                candle.clear();
            }
        }
        if(preview != null) {
            preview.seriesRemoved(series);
        }
    }
    
    /**
     * Collects values only for auto-ranging axes; points with a NaN x are skipped for both axes,
     * and a point with stats contributes its max and min instead of its y value.
     */
    protected void updateAxisRange() {
        // For a line chart let the axes calculate their own range
        final Axis<Number> xa = (Axis<Number>)getXAxis();
        final Axis<Number> ya = (Axis<Number>)getYAxis();
        List<Number> xData = null;
        List<Number> yData = null;
        if(xa.isAutoRanging()) xData = new ArrayList<>();
        if(ya.isAutoRanging()) yData = new ArrayList<>();
        if(xData != null || yData != null) {
            for(Series<Number,Number> series : getData()) {
                for(Data<Number, Number> data: series.getData())
                {
                    if(Double.isNaN(data.getXValue().doubleValue())) continue;
                    if(xData != null) xData.add(data.getXValue());
                    if(yData != null) {
                        BasicStat extras = (BasicStat) data.getExtraValue();
                        if (extras != null) {
                            yData.add(extras.getMax());
                            yData.add(extras.getMin());
                        } else {
                            yData.add(data.getYValue());
                        }
                    }
                    
                }
            }
            if(xData != null) xa.invalidateRange(xData);
            if(yData != null) ya.invalidateRange(yData);
        }
    }
    
    
    public BooleanProperty candleVisibleProperty() {
        return candleVisible;
    }
    
    public void addDisplayListener(Runnable r) {
        displayListener.add(r);
    }
    
    
    
    /**
     * Removes listeners and candle pools; series still in the data get a new empty candle list at
     * the next layout.
     */
    public void clear() {
        getPlotChildren().clear();
        displayListener.clear();
        candlesBySeriesMap.clear();
    }
    
    /**
     * Creates the StatChartPreview lazily on first call; if preview already holds another type,
     * the cast throws.
     */
    @Override
    public StatChartPreview getPreview() {
        
        if(preview == null) {
            preview = new StatChartPreview(this);
        }
        return (StatChartPreview) preview;
    }
    
}
