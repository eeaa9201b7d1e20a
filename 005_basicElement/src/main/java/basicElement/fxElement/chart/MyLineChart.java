/*
 * A numeric line chart that replaces the default auto-ranging and exposes itself and a per-series
 * style map through ChartAndStylableSeries. Auto-ranging pools the values of every point in every
 * series. It falls back to the range [0,1] when there are no points. It skips the axis update when
 * the only value collected is zero.
 */
package basicElement.fxElement.chart;

import controller.postAcquisition.ChartAndStylableSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;

public class MyLineChart extends LineChart<Number, Number> implements ChartAndStylableSeries
{
    public MyLineChart(Axis<Number> xAxis, Axis<Number> yAxis) {
        super(xAxis, yAxis);
    }

    //empty data ranges over [0,1]; an axis whose only value is zero keeps its current range
    @Override
    protected void updateAxisRange() {
        final Axis<Number> xa = getXAxis();
        final Axis<Number> ya = getYAxis();
        List<Number> xData = null;
        List<Number> yData = null;
        // Only auto-ranging axes get a list; a list left null marks an axis whose range is not
        // touched.
        if(xa.isAutoRanging()) xData = new ArrayList<Number>();
        if(ya.isAutoRanging()) yData = new ArrayList<Number>();
        if(xData != null || yData != null) {
            for(Series<Number,Number> series : getData()) {
                for(Data<Number,Number> data: series.getData()) {
                    if(xData != null) xData.add(data.getXValue());
                    if(yData != null) yData.add(data.getYValue());
                }
            }
            if(xData!=null && xData.isEmpty()) {
                xData.add(0);
                xData.add(1);
            }
            if(yData!=null && yData.isEmpty()) {
                yData.add(0);
                yData.add(1);
            }
            // Example: one point (0,5) gives x list [0], so the x range is not invalidated, while
            // the y list [5] is passed on.
            if(xData!=null && (xData.size()!=1 || getXAxis().toNumericValue(xData.get(0))!=0d))
                xa.invalidateRange(xData);
            if(yData!=null && (yData.size()!=1 || getYAxis().toNumericValue(yData.get(0))!=0d))
                ya.invalidateRange(yData);
        }
    }

    @Override
    public XYChart<Number, Number> getNode() {
        return this;
    }

    /**
     * Stored by reference as given to the setter and null until set.
     */
    private Map<Series<Number, Number>, List<String>> seriesStyleMap;

    @Override
    public void setSeriesStyle(Map<Series<Number, Number>, List<String>> map){
        seriesStyleMap = map;
    }

    @Override
    public Map<Series<Number, Number>, List<String>> getSeriesStyle() {
        return seriesStyleMap;
    }

    @Override
    public String getConstantStyleClass() {
        // Constant class name handed to callers of the interface along with the per-series style
        // map.
        return "chart-series-line";
    }


}
